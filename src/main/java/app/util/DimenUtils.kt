/*
 * Converts between pixels and dp, sp or mm with TypedValue.applyDimension and the context's
 * display metrics. The reverse conversions divide by the pixel size of one unit. The Rounded
 * variants round to the nearest whole value, so at density 2.625 an 8 dp spacing becomes 21 px.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

object DimenUtils {
  fun dpToPx(dp: Float, ctx: Context) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, dp, ctx.resources.displayMetrics)

  fun dpToPxRounded(dp: Int, ctx: Context) = dpToPx(dp.toFloat(), ctx).roundToInt()

  fun getThemeDimen(attr: Int, activity: Activity): Float = ThemeResolver.resolveDimen(attr, activity)

  fun mmToPx(mm: Float, ctx: Context) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_MM, mm, ctx.resources.displayMetrics)

  fun mmToPxRounded(mm: Int, ctx: Context) = mmToPx(mm.toFloat(), ctx).roundToInt()

  /**
   * Converts a dimension in pixel into dp.
   */
  fun pxToDpRounded(px: Int, ctx: Context): Int = (px / dpToPx(1f, ctx)).roundToInt()

  /**
   * Converts a dimension in pixel into mm.
   */
  fun pxToMm(px: Float, ctx: Context): Float = px / mmToPx(1f, ctx)

  fun spToPx(sp: Float, ctx: Context) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP, sp, ctx.resources.displayMetrics)
}
