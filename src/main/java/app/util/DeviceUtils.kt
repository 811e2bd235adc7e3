/*
 * Reads display facts from an Activity across API levels and sets the status bar appearance. The
 * screen size class and the test lab flag are worked out on the first call and cached in the
 * object for the process, so later calls ignore their arguments. Each helper branches on
 * Build.VERSION.SDK_INT: newer levels use window metrics or the insets controller, and older ones
 * use the deprecated display and system UI flag calls.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import kotlin.math.sqrt

object DeviceUtils {
  private var screenSizeCache: ScreenSize? = null
  private var inTestLab: Boolean? = null

  private val Activity.windowMetrics
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) windowManager?.currentWindowMetrics else null

  @Suppress("deprecation")
  private val Activity.windowPixels: Pair<Int, Int> get() {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val width = windowMetrics?.bounds?.width() ?: 0
      val height = windowMetrics?.bounds?.height() ?: 0
      Pair(width, height)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      val d = DisplayMetrics()
      display?.getRealMetrics(d)
      Pair(d.widthPixels, d.heightPixels)
    } else {
      val d = DisplayMetrics()
      windowManager?.defaultDisplay?.getMetrics(d)
      Pair(d.widthPixels, d.heightPixels)
    }
  }

  fun getOrientation(activity: Activity): ScreenOrientation {
    val ctx = activity.applicationContext

    @Suppress("deprecation")
    val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      activity.display?.rotation
    } else {
      activity.windowManager?.defaultDisplay?.rotation
    }

    return if (rotation == null) {
      ScreenOrientation.UNKNOWN
    } else {
      val config = ctx.resources.configuration
      if (config == null) {
        ScreenOrientation.UNKNOWN
      } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // In landscape, rotations 0 and 90 map to LANDSCAPE_LEFT and 180 or 270 to
        // LANDSCAPE_RIGHT. Any other configuration is PORTRAIT, whatever the rotation.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
          ScreenOrientation.LANDSCAPE_LEFT
        } else {
          ScreenOrientation.LANDSCAPE_RIGHT
        }
      } else {
        ScreenOrientation.PORTRAIT
      }
    }
  }

  /**
   * Returns one of SMALL, NORMAL or LARGE, depending on the size of the device.
   */
  fun getScreenSize(activity: Activity): ScreenSize {
    if (screenSizeCache == null) {
      val ctx = activity.applicationContext
      val (w, h) = activity.windowPixels
      // Example: a 1080 x 2400 window has a diagonal of about 2631 px, which at density 2.625 is
      // about 1002 dp, so NORMAL.
      val diagPx = sqrt(w.toDouble() * w + h.toDouble() * h)
      val diagDp = DimenUtils.pxToDpRounded(diagPx.toInt(), ctx)

      val size = when {
        diagDp < 730 -> ScreenSize.SMALL
        diagDp < 1093 -> ScreenSize.NORMAL
        else -> ScreenSize.LARGE
      }

      screenSizeCache = size
    }

    // The fallback only satisfies the nullable type, since the cache is assigned above.
    return screenSizeCache ?: ScreenSize.NORMAL
  }

  /**
   * Returns true if we run in a test lab.
   */
  fun isInTestLab(ctx: Context): Boolean {
    if (inTestLab == null) {
      // Any exception while reading the setting is logged and cached as false, so the lookup is
      // not tried again.
      inTestLab = try {
        val testLabSetting = Settings.System.getString(ctx.contentResolver, "firebase.test.lab")
        "true" == testLabSetting
      } catch (e: Exception) {
        Log.d("DeviceUtils", "isInTestLab failed: " + e.message)
        false
      }
    }

    return inTestLab ?: false
  }

  @Suppress("deprecation")
  fun setLightStatusBars(light: Boolean, window: Window) {
    window.decorView.run {
      // The light status bar flag of the API that the branch below uses.
      val lightStatusBar = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
      } else {
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // From API 30 the flag is cleared when light is true and set otherwise; the mask limits
        // the change to that one flag.
        val value = if (light) 0x0 else lightStatusBar
        windowInsetsController?.setSystemBarsAppearance(value, lightStatusBar)
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // On API 26 to 29 the flag is toggled inside the current bits, and those bits are written
        // only when they change; below API 26 nothing happens.
        val curFlags = systemUiVisibility
        val newFlags = if (light) curFlags and lightStatusBar.inv() else curFlags or lightStatusBar
        if (newFlags != systemUiVisibility) systemUiVisibility = newFlags
      }
    }
  }

  fun setStatusBarColour(colour: Int, light: Boolean, window: Window) {
    window.decorView.run {
      // The constant is only used by the API 30+ call. The status bar colour is set at every
      // level, and only when it differs from the current one.
      val lightStatusBar = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val value = if (light) 0x0 else lightStatusBar
        windowInsetsController?.setSystemBarsAppearance(value, lightStatusBar)
      }

      if (colour != window.statusBarColor) {
        window.statusBarColor = colour
      }
    }
  }
}
