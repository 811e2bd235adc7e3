package ui.viewholder

import item.model.ListItem

/**
 * Receives clicks on items. It is passed to the ButtonViewHolder.Factory.create() method.
 */
interface ItemClickListener {
    /**
     * Only plain clicks; buttons take no long click.
     */
    fun onItemClick(item: ListItem)
}
