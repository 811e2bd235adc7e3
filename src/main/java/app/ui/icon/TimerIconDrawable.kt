/*
 * Draws a filled grey circle centred in its bounds, shrinking or growing with the scale set
 * through setScale.
 */
package app.ui.icon

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.graphics.AnimatedDrawable
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R
import kotlin.math.min

/**
 * The run-out timer: a full disk, its radius scaled by getScale().
 */
class TimerIconDrawable(ctx: Context) : AnimatedDrawable() {
    private val paint = Paint().apply {
        isAntiAlias = true
        color = ThemeResolver.resolveColourRes(R.color.grey_600, ctx)
        style = Paint.Style.FILL
    }

    override fun draw(canvas: Canvas) {
        // The radius is half the shorter side times the scale; with 100 by 60 bounds and scale
        // 0.5, 60 / 2 * 0.5 gives 15.
        val radius = min(bounds.width(), bounds.height()) / 2f * getScale()
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint)
    }
}
