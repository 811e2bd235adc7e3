package app.icon

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.course.VocabWord
import app.graphics.AnimatedDrawable
import app.graphics.Easing
import app.study2.StudyManager
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R
import kotlin.math.min

object IconLoader {
    /**
     * The icon of a word row: a ring filled as far as the word's strength (how much it has been
     * studied) goes. The strength is read now, so a changed word needs a new icon.
     */
    fun loadIcon(ctx: Context, word: VocabWord): AnimatedDrawable =
        progressRing(StudyManager.getInstance(ctx).getWordStrength(word), ctx)

    /**
     * A ring filled clockwise from the top as far as the fraction (0..1) goes.
     */
    fun progressRing(fraction: Float, ctx: Context): AnimatedDrawable = ProgressRing(
        fraction,
        ThemeResolver.resolveColourRes(R.color.green_800, ctx),
        ThemeResolver.resolveColourRes(R.color.grey_300, ctx),
    )

    private class ProgressRing(
        private val fraction: Float,
        private val fillColour: Int,
        private val trackColour: Int,
    ): AnimatedDrawable() {
        private val paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
        }

        override fun draw(canvas: Canvas) {
            val bounds = RectF(copyBounds())
            val size = min(bounds.width(), bounds.height())
            // The stroke is an eighth of the smaller side, so 48 px gives a 6 px stroke and a
            // radius of 21.
            paint.strokeWidth = size / 8f
            // The stroke is centred on the oval, so it is inset by half the stroke to stay inside.
            val radius = (size - paint.strokeWidth) * 0.5f
            val oval = RectF(
                bounds.centerX() - radius,
                bounds.centerY() - radius,
                bounds.centerX() + radius,
                bounds.centerY() + radius,
            )

            paint.color = trackColour
            // The full track is drawn first, so the filled arc lies on top of it.
            canvas.drawOval(oval, paint)
            paint.color = fillColour
            // Starts at the top (270 degrees); a fraction of 0.5 at progress 1 sweeps 180 degrees,
            // as an open arc.
            canvas.drawArc(oval, 270f, 360f * Easing.clamp01(fraction) * progress(), false, paint)
        }
    }
}
