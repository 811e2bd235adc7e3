/*
 * Inflates and fills list rows for text items, choosing the layout from the ItemType in the
 * factory. bind() sets dimming, texts, badge and icon, and wires click and long-click to the
 * delegate. Every view lookup may be null, so one holder serves layouts that lack some views. The
 * icon goes into an ImageView when the layout has one; otherwise it is drawn beside the primary
 * text.
 */
package ui.viewholder

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.util.DimenUtils
import ch.jalvoria.goigoi.ja_free.R
import item.model.ItemType
import item.model.ListItem

class ListItemViewHolder private constructor(
    private val rootView: View,
    private val delegate: ItemActionListener,
) : ListViewHolder(rootView) {
    private val primaryTextView: TextView? = rootView.findViewById(R.id.primary_text)
    private val secondaryTextView: TextView? = rootView.findViewById(R.id.secondary_text)
    private val badgeView: TextView? = rootView.findViewById(R.id.badge)
    private val iconView: ImageView? = rootView.findViewById(R.id.image_view)
    /**
     * Pixel sizes computed once per holder, used only when the icon is drawn beside the text.
     */
    private val iconSize = DimenUtils.dpToPxRounded(48, rootView.context)
    private val iconPadding = DimenUtils.dpToPxRounded(8, rootView.context)

    companion object Factory {
        fun create(
            parent: ViewGroup,
            inflater: LayoutInflater,
            itemType: ItemType,
            delegate: ItemActionListener,
        ): ListItemViewHolder {
            // The plain and drawable single-line types share one layout. Any type not listed makes
            // create() throw.
            val layoutId = when (itemType) {
                ItemType.SINGLE,
                ItemType.SINGLE_WITH_DRAWABLE -> R.layout.my_list_item_1
                ItemType.DOUBLE -> R.layout.my_list_item_2
                ItemType.DOUBLE_WITH_DRAWABLE -> R.layout.my_list_item_2_drw
                ItemType.DOUBLE_WITH_DRAWABLE_AND_BADGE -> R.layout.my_list_item_2_drw_badge
                ItemType.LARGE -> R.layout.my_list_item_large
                else -> throw RuntimeException("Item type not supported: $itemType")
            }
            val view = inflater.inflate(layoutId, parent, false)
            return ListItemViewHolder(view, delegate)
        }
    }

    override fun bind(item: ListItem) {
        // Dimmed items are drawn at 30% opacity.
        rootView.alpha = if (item.isDimmed) 0.3f else 1.0f
        // Falls back to the secondary text when the primary text is empty, so accessibility still
        // has a label.
        rootView.contentDescription = item.primaryText.ifEmpty { item.secondaryText }
        primaryTextView?.text = item.primaryText
        secondaryTextView?.text = item.secondaryText
        badgeView?.text = item.badgeText()

        if (iconView != null) {
            iconView.setImageDrawable(item.drawable)
            val padding = item.iconPadding()
            iconView.setPadding(padding, padding, padding, padding)
        } else {
            if (item.drawable != null) {
                // The padding is taken off both sides: for example, an iconSize of 144 px and
                // iconPadding() of 12 give 120×120 bounds.
                val drawnIconSize = iconSize - item.iconPadding() * 2
                // setCompoundDrawables uses the drawable's existing bounds, so they must be set
                // before the call.
                item.drawable?.bounds = Rect(0, 0, drawnIconSize, drawnIconSize)
                primaryTextView?.setCompoundDrawables(item.drawable, null, null, null)
                primaryTextView?.compoundDrawablePadding = iconPadding
            } else {
                // Clears any icon left from an earlier item this reused view showed.
                primaryTextView?.setCompoundDrawables(null, null, null, null)
            }
        }

        // Listeners are set again on each bind so they capture the current item.
        rootView.setOnClickListener { delegate.onItemClick(item) }
        rootView.setOnLongClickListener { delegate.onItemLongClick(item) }
    }
}
