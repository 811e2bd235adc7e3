package item.model

import app.graphics.AnimatedDrawable

/**
 * One row of a list; subclasses give the texts and icon that their row type shows.
 */
open class ListItem(val type: ItemType) {
    open val primaryText: String = ""
    open val secondaryText: String = ""
    open val drawable: AnimatedDrawable? = null
    open val isDimmed: Boolean = false

    /**
     * The defaults are empty, so a row type shows nothing for texts or badges its subclass leaves
     * unset.
     */
    open fun badgeText(): String = ""
    open fun iconPadding(): Int = 0
}
