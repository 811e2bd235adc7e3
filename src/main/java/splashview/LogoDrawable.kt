/*
 * Draws a splash logo from progress alone, sizing every part from the bounds on each draw: a grey
 * full-circle track, a green arc over it from the top, and a filled disk whose radius grows with
 * progress. Setting progress does not redraw, so a caller must invalidate the drawable after
 * changing it.
 */
package splashview

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R
import kotlin.math.min

/**
 * The splash logo: a ring that fills clockwise from the top as progress goes from 0 to 1, around a
 * disk that grows to its full size.
 */
class LogoDrawable(ctx: Context): Drawable() {
    var progress = 0f

    private val trackPaint = Paint().apply {
        isAntiAlias = true
        color = ThemeResolver.resolveColourRes(R.color.grey_300, ctx)
        style = Paint.Style.STROKE
    }

    private val ringPaint = Paint().apply {
        isAntiAlias = true
        color = ThemeResolver.resolveColourRes(R.color.green_800, ctx)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private val diskPaint = Paint().apply {
        isAntiAlias = true
        color = ThemeResolver.resolveColourRes(R.color.primary, ctx)
        style = Paint.Style.FILL
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val centreX = b.exactCenterX()
        val centreY = b.exactCenterY()
        // The logo takes a third of the smaller side.
        val size = min(b.width(), b.height()) / 6f
        // The stroke is centred on the radius, so the ring's outer edge stays at size; size 100
        // gives a 15 px stroke at radius 92.5.
        val ringWidth = 0.15f * size
        val ringRadius = size - ringWidth / 2
        // Clamped so a progress past 1 cannot overdraw the ring or grow the disk beyond 0.6 of
        // size.
        val p = progress.coerceIn(0f, 1f)

        trackPaint.strokeWidth = ringWidth
        canvas.drawCircle(centreX, centreY, ringRadius, trackPaint)

        ringPaint.strokeWidth = ringWidth
        canvas.drawArc(
            centreX - ringRadius, centreY - ringRadius, centreX + ringRadius, centreY + ringRadius,
            270f, 360f * p, false, ringPaint
        )

        canvas.drawCircle(centreX, centreY, 0.6f * size * p, diskPaint)
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
