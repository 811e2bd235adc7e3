package app.ui.icon

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.graphics.AnimatedDrawable
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R
import kotlin.math.min

/**
 * The running timer: a circle outline filled clockwise from the top by progress(), from 0 (empty)
 * to 1 (a full disk).
 */
class FillIconDrawable(ctx: Context, initialProgress: Float) : AnimatedDrawable() {
    private val outlinePaint = Paint().apply {
        isAntiAlias = true
        color = ThemeResolver.resolveColourRes(R.color.grey_600, ctx)
        style = Paint.Style.STROKE
    }

    private val fillPaint = Paint().apply {
        isAntiAlias = true
        color = ThemeResolver.resolveColourRes(R.color.grey_600, ctx)
        style = Paint.Style.FILL
    }

    init {
        // The progress is kept as the shared animation value, so progress() and getScale() return
        // it.
        setScale(initialProgress)
    }

    fun setProgress(progress: Float) = setScale(progress)

    override fun draw(canvas: Canvas) {
        val size = min(bounds.width(), bounds.height()) / 2f
        outlinePaint.strokeWidth = size / 8f
        val radius = size - outlinePaint.strokeWidth / 2f
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        canvas.drawCircle(cx, cy, radius, outlinePaint)
        // 270 degrees is the top; a positive sweep runs clockwise.
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, 270f, 360f * progress(), true, fillPaint)
    }
}
