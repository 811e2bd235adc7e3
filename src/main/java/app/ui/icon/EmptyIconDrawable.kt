package app.ui.icon

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.graphics.AnimatedDrawable
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R
import kotlin.math.min

/**
 * The empty timer: a circle outline, its radius scaled by getScale().
 */
class EmptyIconDrawable(ctx: Context) : AnimatedDrawable() {
    private val paint = Paint().apply {
        isAntiAlias = true
        color = ThemeResolver.resolveColourRes(R.color.grey_600, ctx)
        style = Paint.Style.STROKE
    }

    override fun draw(canvas: Canvas) {
        val size = min(bounds.width(), bounds.height()) / 2f
        // The stroke is an eighth of the half-size and lies fully inside the bounds.
        paint.strokeWidth = size / 8f
        // Half the stroke is subtracted so the outline stays inside the bounds: 48 px gives a 3 px
        // stroke and radius 22.5.
        val radius = (size - paint.strokeWidth / 2f) * getScale()
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint)
    }
}
