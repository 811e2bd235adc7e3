/*
 * Shows one topic's vocabulary units as a list under a topic image header, with side gaps when the
 * screen leaves a horizontal margin. onCreate reads the topic id from the intent, sizes the gaps
 * and image from TopicLayoutMetrics, and attaches a scroll helper so TopicSheetCallback follows
 * list scrolling. It then builds a HeaderAdapter whose factory makes the header and button
 * holders. Clicking a unit opens UnytActivity and remembers the unit. onResume rebuilds all rows
 * with TopicItems.build and redraws that unit's row. Header buttons reach the activity through
 * TopicCallbacks, and launch is the entry point that puts the topic id in the intent.
 */
package ch.jalvoria.goigoi.activity.topic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.course.Deck
import app.course.VocabStore
import app.course.VocabUnit
import app.study.RecyclerScrollHelper
import app.util.DeviceUtils
import app.util.ThemeResolver
import app.topic.ui.TopicLayoutMetrics
import app.topic.ui.TopicSheetCallback
import app.topic.ui.TopicHeaderHolder
import app.topic.ui.TopicViews
import app.topic.ui.TopicHeaderDrawable
import ch.jalvoria.goigoi.activity.edit_unyt.EditUnytActivity
import ch.jalvoria.goigoi.activity.import_export.ImportExportActivity
import ch.jalvoria.goigoi.activity.unyt.UnytActivity
import ch.jalvoria.goigoi.ja_free.R
import actionmenu.ActionMenu
import dialogs.UnytContextDialog
import app.graphics.TopicImageAnimator
import item.model.HeaderAdapter
import item.model.ItemType
import item.model.ListItem
import items.ListItemDecoration
import items.TopicItems
import items.UnitItem
import ui.viewholder.ButtonViewHolder
import ui.viewholder.ItemActionListener
import ui.viewholder.ItemClickListener

class TopicActivity: AppCompatActivity(), ActionMenu.Listener {
    private lateinit var bindings: TopicViews
    private lateinit var values: TopicLayoutMetrics
    private lateinit var topic: Deck
    private lateinit var adapter: HeaderAdapter
    private lateinit var vocab: VocabStore
    /**
     * The unit opened from the list, held until the next onResume so its row can be redrawn; null
     * otherwise.
     */
    private var pendingUnyt: VocabUnit? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeResolver.applyTheme(this)
        setContentView(R.layout.topic_activity)

        bindings = TopicViews(this)
        values = TopicLayoutMetrics(this)
        vocab = VocabStore.getOrCreate(applicationContext)
        // The same key that launch writes; an intent without it fails here at once.
        val topicId = intent.getStringExtra("ch.jalvoria.goigoi.ja_free.topicId")
            ?: throw IllegalArgumentException("Missing topicId in intent")
        // Throws if the store has no topic with this id.
        topic = vocab.findTopic(topicId)!!

        val unytListener = object: ItemActionListener {
            override fun onItemClick(item: ListItem) {
                // Rows that are not units ignore clicks, and the long-click handler returns false
                // for them so the event is not consumed.
                val unytItem = item as? UnitItem ?: return
                UnytActivity.launch(this@TopicActivity, unytItem.unit.unitId)
                pendingUnyt = unytItem.unit
            }

            override fun onItemLongClick(item: ListItem): Boolean {
                val unytItem = item as? UnitItem ?: return false
                val fragment = UnytContextDialog.newInstance(unytItem.unit)
                fragment.show(supportFragmentManager, "UnytCtxDlgFragment")
                return true
            }
        }

        val screenSize = DeviceUtils.getScreenSize(this)
        val orientation = DeviceUtils.getOrientation(this)
        val sideWidthF = values.getHorizontalMargin(screenSize, orientation)
        val sideWidth = sideWidthF.toInt()
        // A zero margin means no side panes; fractional margins are truncated, so 40.7 becomes 40.
        val hasSidePanes = sideWidth > 0

        if (hasSidePanes) {
            @Suppress("UNUSED_VARIABLE") var sp = bindings.leftGap.layoutParams
            sp.width = sideWidth
            bindings.leftGap.layoutParams = sp
            sp = bindings.rightGap.layoutParams
            sp.width = sideWidth
            bindings.rightGap.layoutParams = sp
            // The list gets the gap width as left and right padding, and its top and bottom
            // padding stay unchanged.
            bindings.list.setPadding(
                sideWidth, // left
                bindings.list.paddingTop,
                sideWidth, // right
                bindings.list.paddingBottom
            )
        } else {
            bindings.leftGap.visibility = View.GONE
            bindings.rightGap.visibility = View.GONE
        }

        // The value from getContentWidth is used as the body height, and whether the topic has a
        // title is passed in. The image takes the body minus the gap, e.g. 600 − 40 = 560.
        val bodyHeight = values.getContentWidth(screenSize, orientation, topic.title.isNotEmpty())
        val footerHeight = values.getGap(screenSize)
        val imageHeight = bodyHeight - footerHeight

        val topicImage = TopicImageAnimator(this, topic, sideWidth)
        bindings.topicImage.setImageDrawable(topicImage)
        @Suppress("UNUSED_VARIABLE") var ip = bindings.topicImage.layoutParams
        ip.height = imageHeight
        bindings.topicImage.layoutParams = ip

        val scrollListener = RecyclerScrollHelper()
        // The distance over which the header reacts to scrolling, e.g. a 600 body with a 200 image
        // size gives 400.
        val scrollRange = bodyHeight - values.topicImageSize.toInt()
        val headerScroller = TopicSheetCallback(
            topic,
            this, // themed: the application context lacks the app theme
            topicImage,
            bindings.topicImage,
            scrollRange,
            window
        )

        // Forwards list scrolling to headerScroller, which updates the topic image and window.
        scrollListener.attach(headerScroller, bindings.list)

        // The activity is passed as both activity and owner.
        val topicCallbacks = TopicCallbacks(
            topic,
            this,
            bodyHeight,
            this,
            this
        )

        val buttonListener = object: ItemClickListener {
            override fun onItemClick(item: ListItem) {
                startEditUnyt()
            }
        }

        // The factory builds the header and raised-button holders and returns null for every other
        // type.
        adapter = HeaderAdapter(unytListener, layoutInflater) { parent, type ->
            when (type) {
                ItemType.HEADER -> TopicHeaderHolder.create(
                    parent,
                    layoutInflater,
                    topicCallbacks
                )

                ItemType.RAISED_BUTTON -> ButtonViewHolder.Factory.create(
                    parent,
                    layoutInflater,
                    buttonListener
                )

                else -> null
            }
        }

        bindings.list.adapter = adapter
        // Rebuilding the items can change the list's own size, so the size is not fixed.
        bindings.list.setHasFixedSize(false)
        bindings.list.addItemDecoration(ListItemDecoration(this))
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on every resume picks up changes made in other screens.
        updateStats()

        // Runs after updateStats, so the row is looked up in the rebuilt list. The field is then
        // cleared so the next resume does not repeat the refresh.
        pendingUnyt?.let {
            refreshUnytRow(it)
            it.refresh()
        }
        pendingUnyt = null
    }

    override fun onActionSelected(action: ActionMenu.Action) {
        when (action) {
            // Each listed action rebuilds the rows, and other actions are ignored.
            ActionMenu.Action.FAKE_AVG_STATS -> updateStats()
            ActionMenu.Action.FAKE_GOOD_STATS -> updateStats()
            ActionMenu.Action.FAKE_POOR_STATS -> updateStats()
            ActionMenu.Action.DELETE -> updateStats()
            ActionMenu.Action.RESET_STATS -> updateStats()
            else -> {}
        }
    }

    private fun updateStats() {
        val defaultTopic = vocab.defaultTopic
        val newItems = TopicItems.build(topic, defaultTopic, values.sideMargin, applicationContext)
        adapter.setItems(newItems)
    }

    private fun refreshUnytRow(unit: VocabUnit) {
        val items = adapter.items
        // Units are matched with ==; if no row matches, nothing is refreshed.
        val idx = items.indexOfFirst { (it as? UnitItem)?.unit == unit }
        if (idx >= 0) adapter.refreshAt(idx)
    }

    private fun startEditUnyt() {
        val lang = "ja"
        // A new unit is always started with language "ja".
        EditUnytActivity.startNewUnyt(this, lang)
    }

    /**
     * Gives the header holder the topic, header height and a background drawable built from the
     * topic. It sends the header's button presses to the activity.
     */
    class TopicCallbacks(
        override val topic: Deck,
        ctx: Context,
        override val headerHeight: Int,
        private val activity: TopicActivity,
        private val owner: TopicActivity
    ): TopicHeaderHolder.TopicHeaderDelegate {
        override val backgroundDrawable = TopicHeaderDrawable(ctx, topic)
        override fun onAddWordClicked() = owner.startEditUnyt()
        /**
         * Opens the topic's link with ACTION_VIEW, letting the system pick the handler.
         */
        override fun onLinkClicked() = activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(topic.linkUrl)))
        override fun onImportExportClicked() = ImportExportActivity.launch(owner)
        override fun onBackClicked() = activity.finish()
    }

    companion object {
        /**
         * Starts TopicActivity with the topic id under the key onCreate reads.
         */
        fun launch(fromActivity: Activity, topicId: String) {
            val launch = Intent(fromActivity, TopicActivity::class.java)
            launch.putExtra("ch.jalvoria.goigoi.ja_free.topicId", topicId)
            fromActivity.startActivity(launch)
        }
    }
}
