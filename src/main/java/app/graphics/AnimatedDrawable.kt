package app.graphics

import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A drawable with one animation value, 1 until an animation sets it; subclasses draw with it.
 */
abstract class AnimatedDrawable : Drawable() {
    private var value = 1f

    /**
     * progress, animationProgress and getScale all return the same value.
     */
    fun progress() = value
    fun animationProgress() = value
    fun getScale() = value

    fun setScale(scale: Float) {
        value = scale
        invalidateSelf()
    }

    /**
     * Alpha and colour filters are ignored; subclasses draw with their own paints.
     */
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
