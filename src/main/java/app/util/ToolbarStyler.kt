package app.util

import android.content.Context
import androidx.appcompat.widget.Toolbar
import ch.jalvoria.goigoi.ja_free.R

/**
 * Adjusts the toolbar style when running in a test lab.
 */
object ToolbarStyler {
  fun applySubtitleColour(toolbar: Toolbar, ctx: Context) {
    // The subtitle colour only changes inside a test lab; everywhere else the theme's own colour
    // stays.
    if (DeviceUtils.isInTestLab(ctx)) {
      val colour = ThemeResolver.resolveColour(R.attr.appBarPrimaryTextColour, ctx)
      toolbar.setSubtitleTextColor(colour)
    }
  }
}
