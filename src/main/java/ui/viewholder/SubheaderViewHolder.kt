/*
 * Shows a list subheader using only the item's secondary text; the primary text is ignored.
 */
package ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ch.jalvoria.goigoi.ja_free.R
import item.model.ListItem

class SubheaderViewHolder private constructor(view: View) : ListViewHolder(view) {
    private val textView: TextView = view.findViewById(R.id.secondary_text)

    companion object Factory {
        fun create(parent: ViewGroup, inflater: LayoutInflater): SubheaderViewHolder {
            val view = inflater.inflate(R.layout.my_list_subheader, parent, false)
            return SubheaderViewHolder(view)
        }
    }

    override fun bind(item: ListItem) {
        // An empty subheader is set to GONE so it takes no space; otherwise it is made visible
        // again, which restores reused views.
        textView.visibility = if (item.secondaryText.isEmpty()) View.GONE else View.VISIBLE
        textView.text = item.secondaryText
    }
}
