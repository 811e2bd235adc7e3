package items

import android.content.Context
import app.course.Deck
import ch.jalvoria.goigoi.ja_free.R
import item.model.ItemType
import item.model.ListItem

object TopicItems {
    /**
     * The rows of a topic screen: the header, one row per unyt in the topic's order and, for the
     * default topic (the user's own unyts), a button that creates a new unyt.
     *
     * @param iconPadding The padding around each unyt's progress ring, in px.
     */
    fun build(topic: Deck, defaultTopic: Deck, iconPadding: Int, ctx: Context): List<ListItem> {
        // The header is always row 0, so the unyt rows start at index 1.
        val items = mutableListOf(ListItem(ItemType.HEADER))

        topic.cardIterator().forEach { unit ->
            items.add(UnitItem(unit, iconPadding, ctx))
        }

        // The button is added only to the default topic's list, after every unyt row.
        if (topic == defaultTopic) {
            items.add(object: ListItem(ItemType.RAISED_BUTTON) {
                override val primaryText: String = ctx.getString(R.string.new_unyt)
            })
        }

        return items
    }
}
