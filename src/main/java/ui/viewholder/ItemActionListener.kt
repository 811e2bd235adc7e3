package ui.viewholder

import item.model.ListItem

/**
 * Receives clicks and long clicks on items. It is passed to the ListItemViewHolder.Factory.create()
 * method.
 */
interface ItemActionListener {
    fun onItemClick(item: ListItem)
    /**
     * Returns false by default, so the long click is not consumed.
     */
    fun onItemLongClick(item: ListItem) = false
}
