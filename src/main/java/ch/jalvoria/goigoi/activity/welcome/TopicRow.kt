package ch.jalvoria.goigoi.activity.welcome

import app.course.Deck
import item.model.ItemType
import item.model.ListItem

/**
 * One topic on the welcome screen, shown by its name.
 */
class TopicRow(val topic: Deck): ListItem(ItemType.SINGLE) {
    /**
     * Read on every access, so a renamed topic shows its new name.
     */
    override val primaryText: String
        get() = topic.names.preferredReading
}
