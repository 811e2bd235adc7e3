/*
 * Base holder letting one adapter bind any ListItem into a row.
 */
package ui.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import item.model.ListItem

abstract class ListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: ListItem)
}
