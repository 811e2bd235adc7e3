/*
 * Shows a list item as a single raised button whose label is the item's primary text. Clicks are
 * passed to the listener given to the factory.
 */
package ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import ch.jalvoria.goigoi.ja_free.R
import item.model.ListItem

class ButtonViewHolder private constructor(
    view: View,
    private val listener: ItemClickListener,
) : ListViewHolder(view) {
    /**
     * Nullable, so bind() does nothing if the layout has no raised_btn.
     */
    private val button: Button? = view.findViewById(R.id.raised_btn)

    companion object Factory {
        fun create(parent: ViewGroup, inflater: LayoutInflater, delegate: ItemClickListener): ButtonViewHolder {
            val view = inflater.inflate(R.layout.my_list_item_raised_btn, parent, false)
            return ButtonViewHolder(view, delegate)
        }
    }

    override fun bind(item: ListItem) {
        button?.text = item.primaryText
        // Set again on each bind, so a reused holder reports the item it now shows.
        button?.setOnClickListener { listener.onItemClick(item) }
    }
}
