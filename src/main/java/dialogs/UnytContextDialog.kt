package dialogs

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import actionmenu.ActionMenu
import app.course.VocabStore
import app.course.VocabUnit
import app.study.ListItemViews
import app.study2.StudyManager
import ch.jalvoria.goigoi.activity.edit_unyt.EditUnytActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The long-press menu of a unyt row: edit and delete (custom unyts), reset stats and fake stats. After
 * an action has changed the stored data, the activity (an ActionMenu.Listener) is told so it can
 * refresh its list.
 */
class UnytContextDialog: BottomSheetDialogFragment() {
    companion object {
        private const val UNYT_ID_KEY = "unytId"

        fun newInstance(unit: VocabUnit) = UnytContextDialog().apply {
            // Only the id is stored, so a recreated dialog looks the unyt up again.
            arguments = Bundle().apply { putString(UNYT_ID_KEY, unit.unitId) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        val ctx = requireContext()
        val unit = VocabStore.getOrCreate(ctx).findUnit(arguments?.getString(UNYT_ID_KEY))
        if (unit == null) {
            // The unyt is gone (e.g. deleted meanwhile): nothing to offer.
            dismiss()
            return null
        }

        val rows = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        val views = ListItemViews(inflater, rows)
        views.addSubheader(unit.names.preferredReading)
        // Only custom unyts are offered edit and delete.
        ActionMenu.addItems(views, ctx, unit.kind == VocabStore.UnitKind.CUSTOM) { onAction(it, unit) }

        return NestedScrollView(ctx).apply { addView(rows) }
    }

    private fun onAction(action: ActionMenu.Action, unit: VocabUnit) {
        val activity = requireActivity()
        val ctx = activity.applicationContext
        val vocab = VocabStore.getOrCreate(ctx)
        val stats = StudyManager.getInstance(ctx)
        // Taken now: the dialog is dismissed before the background work reports back.
        val listener = activity as? ActionMenu.Listener
        val done: () -> Unit = { listener?.onActionSelected(action) }
        // The activity and listener were taken above, as they are still needed after the dismiss.
        dismiss()

        when (action) {
            ActionMenu.Action.EDIT -> EditUnytActivity.startEditUnyt(activity, unit)

            ActionMenu.Action.DELETE -> {
                // Removed first and then saved, so the user vocabulary file no longer holds the
                // unyt.
                vocab.removeUnitEverywhere(unit)
                vocab.saveUserVocab(ctx)
                done()
            }

            else -> {
                // The results are posted to the main thread, so the stats calls and done run
                // there, which the counter in applyToWords relies on.
                val handler = Handler(Looper.getMainLooper())
                // A builtin unyt that was never opened has no words yet; they are loaded first so
                // the stats of all its words change.
                Thread {
                    vocab.loadUnitIfNecessary(unit, ctx)
                    handler.post {
                        // A null result means the stats are reset; otherwise the pair gives the
                        // answers to record.
                        val answers = ActionMenu.fakeAnswers(action)
                        if (answers == null) {
                            stats.clearUnitAsync(unit) { done() }
                        } else {
                            applyToWords(stats, unit, answers, done)
                        }
                    }
                }.start()
            }
        }
    }

    /**
     * Records the answers for every word of the unyt; done runs once all words are updated.
     */
    private fun applyToWords(stats: StudyManager, unit: VocabUnit, answers: Pair<Int, Int>, done: () -> Unit) {
        val words = unit.snapshotWords()
        // Without words done still runs, so the activity refreshes anyway.
        if (words.isEmpty()) {
            done()
            return
        }

        // The callbacks all run on the main thread, so a plain counter is enough.
        var pending = words.size
        for (word in words) {
            stats.applyUpdatesAsync(word, unit, answers.first, answers.second) {
                // E.g. with three words, done runs after the third callback and only then.
                if (--pending == 0) done()
            }
        }
    }
}
