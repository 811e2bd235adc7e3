/*
 * Binds the topic screen's header row. create inflates the layout and wraps it, and the views are
 * looked up once in the constructor. bind ignores the list item and reads everything from the
 * delegate: the topic, header height, background drawable and click handlers. Each bind sets every
 * view's visibility again, so a recycled holder shows no state left from an earlier bind.
 */
package app.topic.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import app.course.Deck
import app.course.VocabStore
import ch.jalvoria.goigoi.ja_free.R
import item.model.ListItem
import ui.viewholder.ListViewHolder

class TopicHeaderHolder private constructor(
    private val rootView: View,
    private val delegate: TopicHeaderDelegate,
): ListViewHolder(rootView) {
    private val bgndFrame = rootView.findViewById<View>(R.id.bgnd_frame)
    private val backButton = rootView.findViewById<View>(R.id.back_btn)
    private val importExportButton = rootView.findViewById<View>(R.id.import_export_btn)
    private val addWordButton = rootView.findViewById<View>(R.id.add_word_btn)
    private val title = rootView.findViewById<TextView>(R.id.title)
    private val notice = rootView.findViewById<TextView>(R.id.notice)
    private val linkButton = rootView.findViewById<Button>(R.id.link_btn)

    override fun bind(item: ListItem) {
        val context = rootView.context
        val topic = delegate.topic
        // The topic counts as the user's own when it equals the VocabStore default topic.
        val isOwnTopic = topic == VocabStore.getOrCreate(context).defaultTopic
        val hasTitle = topic.title.isNotEmpty()
        val hasLink = topic.linkText.isNotEmpty() && topic.linkUrl.isNotEmpty()

        bgndFrame.background = delegate.backgroundDrawable
        bgndFrame.updateLayoutParams<ViewGroup.LayoutParams> { height = delegate.headerHeight }
        backButton.setOnClickListener { delegate.onBackClicked() }

        // Import/export is shown only for the user's own topic. Add-word also needs that topic to
        // hold at least one card.
        if (isOwnTopic) {
            importExportButton.visibility = View.VISIBLE
            importExportButton.setOnClickListener { delegate.onImportExportClicked() }
        } else {
            importExportButton.visibility = View.GONE
        }

        if (isOwnTopic && topic.getCardCount() > 0) {
            addWordButton.visibility = View.VISIBLE
            addWordButton.setOnClickListener { delegate.onAddWordClicked() }
        } else {
            addWordButton.visibility = View.GONE
        }

        // When topic.title is non-empty, the TextView is set to an empty string; otherwise it
        // shows the names' preferred reading.
        title.text = if (hasTitle) "" else topic.names.preferredReading

        // The notice is hidden when its preferred reading is empty.
        topic.notice.preferredReading.let { txt ->
            if (txt.isEmpty()) {
                notice.visibility = View.GONE
            } else {
                notice.visibility = View.VISIBLE
                notice.text = txt
            }
        }

        // The link button needs both link text and a URL. If either one is empty, it stays hidden.
        if (hasLink) {
            linkButton.visibility = View.VISIBLE
            linkButton.text = topic.linkText
            linkButton.setOnClickListener { delegate.onLinkClicked() }
        } else {
            linkButton.visibility = View.GONE
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            inflater: LayoutInflater,
            delegate: TopicHeaderDelegate,
        ) : TopicHeaderHolder {
            // Passing false uses the parent for layout params without attaching the view to it.
            val view = inflater.inflate(R.layout.topic_activity_header, parent, false)
            return TopicHeaderHolder(view, delegate)
        }
    }

    /**
     * Supplies the data and click handling that bind reads on every call.
     */
    interface TopicHeaderDelegate {
        val topic: Deck
        val headerHeight: Int
        val backgroundDrawable: TopicHeaderDrawable
        fun onBackClicked()
        fun onAddWordClicked()
        fun onImportExportClicked()
        fun onLinkClicked()
    }
}
