package items

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.course.VocabUnit
import app.graphics.AnimatedDrawable
import app.graphics.Easing
import app.study2.StudyManager
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R
import furigana.FuriganaText
import item.model.ItemType
import item.model.ListItem
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * One unyt of a topic: its name, its Japanese name, and its study progress as a ring and a
 * percentage. The progress is read once, so a changed progress needs a new item.
 */
class UnitItem(val unit: VocabUnit, private val iconPadding: Int, ctx: Context):
    ListItem(ItemType.DOUBLE_WITH_DRAWABLE_AND_BADGE)
{
    private val progress = StudyManager.getInstance(ctx).getStudyProgress(unit)

    override val primaryText: String = unit.notes.preferredReading
    override val secondaryText: String = FuriganaText(unit.notes.ja).kanji
    override val drawable: AnimatedDrawable = ProgressRing(
        progress,
        ThemeResolver.resolveColourRes(R.color.green_800, ctx),
        ThemeResolver.resolveColourRes(R.color.grey_300, ctx),
    )

    override fun badgeText() = "${(progress * 100).roundToInt()}%"
    override fun iconPadding() = iconPadding

    /**
     * A ring filled clockwise from the top as far as the fraction goes.
     */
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
            paint.strokeWidth = size / 6f
            // The stroke is centred on the oval, so it is inset by half the stroke to stay inside.
            val radius = (size - paint.strokeWidth) * 0.5f
            val oval = RectF(
                bounds.centerX() - radius,
                bounds.centerY() - radius,
                bounds.centerX() + radius,
                bounds.centerY() + radius,
            )

            paint.color = trackColour
            canvas.drawOval(oval, paint)
            paint.color = fillColour
            canvas.drawArc(oval, 270f, 360f * Easing.clamp01(fraction) * progress(), false, paint)
        }
    }
}
