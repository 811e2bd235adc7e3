package item.model

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ui.viewholder.ItemActionListener
import ui.viewholder.ListItemViewHolder
import ui.viewholder.ListViewHolder
import ui.viewholder.SubheaderViewHolder

/**
 * Shows list items, the first of which may be a header. holderFactory makes the holders for the
 * types it knows (returning null for the others, which get the plain row holders).
 */
class HeaderAdapter(
    private val listener: ItemActionListener,
    private val inflater: LayoutInflater,
    private val holderFactory: (ViewGroup, ItemType) -> ListViewHolder?,
) : RecyclerView.Adapter<ListViewHolder>() {
    var items: List<ListItem> = emptyList()
        private set
    /**
     * Held between attach and detach, only to look up the header's view holder.
     */
    private var recyclerView: RecyclerView? = null

    fun setItems(newItems: List<ListItem>) {
        items = newItems
        // Every row is rebound; there is no diffing of old and new items.
        notifyDataSetChanged()
    }

    fun refreshAt(index: Int) = notifyItemChanged(index)

    /**
     * How far the header row has scrolled up out of the list, at most the list's height (also once
     * it has scrolled out of sight); 0 when there is no header.
     */
    fun computeHeaderHeight(recyclerHeight: Int): Int {
        if (items.firstOrNull()?.type != ItemType.HEADER) return 0
        // With no holder for position 0 (scrolled away, recycled or not attached) the full height
        // is returned.
        val header = recyclerView?.findViewHolderForAdapterPosition(0) ?: return recyclerHeight
        // E.g. a header top of -120 gives 120; a positive top gives 0.
        return (-header.itemView.top).coerceIn(0, recyclerHeight)
    }

    override fun getItemCount() = items.size

    /**
     * The view type is the enum ordinal, turned back by values()[viewType] below.
     */
    override fun getItemViewType(position: Int) = items[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val type = ItemType.values()[viewType]
        // The factory is asked first; a null falls back to the default holders.
        return holderFactory(parent, type) ?: when (type) {
            ItemType.SUBHEADER -> SubheaderViewHolder.create(parent, inflater)
            else -> ListItemViewHolder.create(parent, inflater, type, listener)
        }
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) = holder.bind(items[position])

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }
}
