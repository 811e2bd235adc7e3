package app.util

import android.graphics.Rect

object RectScaler {
  /**
   * Scales a rectangle around its centre by a given factor.
   * Both width and height are scaled with the same factor.
   * The actual edges of the resulting rectangle will be
   * at whole pixels only.
   */
  fun scaleAroundCenter(rect: Rect, factor: Float) {
    val oldWidth = rect.width().toFloat()
    val oldHeight = rect.height().toFloat()

    // Converting with toInt() drops the fraction, so a 15 px side scaled by 0.5 becomes 7 px.
    val newWidth = (oldWidth * factor).toInt()
    val newHeight = (oldHeight * factor).toInt()

    // The centre is also cut to a whole pixel. The new width is then added to the left edge, so
    // the result is exactly newWidth wide.
    val cX = ((rect.left + rect.right) / 2f).toInt() // centre x
    val cY = ((rect.top + rect.bottom) / 2f).toInt() // centre y

    rect.left = cX - (newWidth / 2f).toInt()
    rect.right = rect.left + newWidth
    rect.top = cY - (newHeight / 2f).toInt()
    rect.bottom = rect.top + newHeight
  }
}
