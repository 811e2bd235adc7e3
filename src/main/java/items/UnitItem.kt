package items

import android.content.Context
import app.course.VocabUnit
import app.graphics.AnimatedDrawable
import app.icon.IconLoader
import app.study2.StudyManager
import furigana.FuriganaText
import item.model.ItemType
import item.model.ListItem
import kotlin.math.roundToInt

/**
 * One unyt of a topic: its name, its Japanese name, and its study progress as a ring and a
 * percentage. The progress is read once, so a changed progress needs a new item.
 */
class UnitItem(val unit: VocabUnit, private val iconPadding: Int, ctx: Context):
    ListItem(ItemType.DOUBLE_WITH_DRAWABLE_AND_BADGE)
{
    /**
     * Progress is read once. The ring and the badge are both derived from this one value, so they
     * always agree.
     */
    private val progress = StudyManager.getInstance(ctx).getStudyProgress(unit)

    override val primaryText: String = unit.names.preferredReading
    override val secondaryText: String = FuriganaText(unit.names.ja).kanji
    override val drawable: AnimatedDrawable = IconLoader.progressRing(progress, ctx)

    /**
     * progress is a fraction. For example, 0.456 becomes 45.6, which rounds to "46%".
     */
    override fun badgeText() = "${(progress * 100).roundToInt()}%"
    override fun iconPadding() = iconPadding
}
