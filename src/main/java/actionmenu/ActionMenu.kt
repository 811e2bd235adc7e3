package actionmenu

import android.content.Context
import app.study.ListItemViews
import ch.jalvoria.goigoi.ja_free.R

/**
 * The actions of the unyt and word context dialogs; the activity that shows such a dialog
 * implements Listener and is told once an action has changed the stored data.
 */
object ActionMenu {
    /**
     * Each action has a drawable and a string resource; the declaration order is the row order in
     * addItems.
     */
    enum class Action(val icon: Int, val label: Int) {
        EDIT(R.drawable.ic_edit_24dp, R.string.edit),
        DELETE(R.drawable.ic_delete_24dp, R.string.delete),
        RESET_STATS(R.drawable.ic_reset_24dp, R.string.reset_stats),
        FAKE_GOOD_STATS(R.drawable.ic_stats_24dp, R.string.fake_good_stats),
        FAKE_AVG_STATS(R.drawable.ic_stats_24dp, R.string.fake_avg_stats),
        FAKE_POOR_STATS(R.drawable.ic_stats_24dp, R.string.fake_poor_stats)
    }

    interface Listener {
        fun onActionSelected(action: Action)
    }

    /**
     * Adds one row per action; EDIT and DELETE only for custom unyts and words, the only ones
     * that are stored.
     */
    fun addItems(views: ListItemViews, ctx: Context, isCustom: Boolean, onSelected: (Action) -> Unit) {
        for (action in Action.values()) {
            // EDIT and DELETE rows are skipped for unyts and words that are not custom.
            if ((action == Action.EDIT || action == Action.DELETE) && !isCustom) continue
            views.addListItem(action.icon, ctx.getString(action.label)) { onSelected(action) }
        }
    }

    /**
     * The right and wrong answers a fake-stats action records for each word, in place of its
     * history; null for the other actions.
     */
    fun fakeAnswers(action: Action): Pair<Int, Int>? = when (action) {
        // Each pair is right answers then wrong answers, and every pair adds up to eight.
        Action.FAKE_GOOD_STATS -> Pair(8, 0)
        Action.FAKE_AVG_STATS -> Pair(4, 4)
        Action.FAKE_POOR_STATS -> Pair(1, 7)
        else -> null
    }
}
