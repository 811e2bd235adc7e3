/*
 * Runs the whole life of the word bottom sheet. show() stores only the unit and word ids in the
 * fragment arguments, and onCreateView looks both up again in VocabStore, so a recreated dialog
 * rebuilds from the store. It stacks the rows in one vertical list and ends with the ActionMenu
 * items. A tapped item goes to onAction, which dismisses the sheet first and then opens the
 * editor, deletes the word, or replays answers through StudyManager; only the last two run the
 * callbacks afterwards.
 */
package worddialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import actionmenu.ActionMenu
import app.course.VocabStore
import app.course.VocabUnit
import app.course.VocabWord
import app.span.toSpannable
import app.study.ListItemViews
import app.study2.StudyManager
import ch.jalvoria.goigoi.activity.edit_word.EditWordActivity
import ch.jalvoria.goigoi.ja_free.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Shows one word: its forms, reading, translation, hint, phrases and sentences, followed by its
 * actions (edit and delete for custom words, reset stats, fake stats). After an action has changed the
 * stored data, the changed callback runs and the activity, if it is an ActionMenu.Listener, is told.
 */
class WordDialog: BottomSheetDialogFragment() {
    /**
     * Kept only in memory, not in the arguments: a dialog the system recreates has it null, so
     * done() then informs only the activity's listener.
     */
    private var changed: (() -> Unit)? = null

    companion object {
        /**
         * Ids rather than objects go into the Bundle, so onCreateView fetches the current unit and
         * word from the store.
         */
        private const val UNYT_ID_KEY = "unytId"
        private const val WORD_ID_KEY = "wordId"

        fun show(unyt: VocabUnit, word: VocabWord, fragmentManager: FragmentManager, changed: () -> Unit) {
            val dialog = WordDialog().apply {
                arguments = Bundle().apply {
                    putString(UNYT_ID_KEY, unyt.unitId)
                    putString(WORD_ID_KEY, word.id)
                }
                this.changed = changed
            }
            // SpellingActivityTest finds the open dialog by this tag.
            dialog.show(fragmentManager, "WordDialog")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        val ctx = requireContext()
        val vocab = VocabStore.getOrCreate(ctx)
        val unyt = vocab.findUnit(arguments?.getString(UNYT_ID_KEY))
        val word = unyt?.findWordById(arguments?.getString(WORD_ID_KEY) ?: "")
        if (unyt == null || word == null) {
            // The word is gone (e.g. deleted meanwhile): nothing to show.
            dismiss()
            return null
        }

        // ListItemViews appends each added row to this vertical layout, so rows appear in the
        // order of the calls below.
        val rows = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        val views = ListItemViews(inflater, rows)
        views.addThreeLineItem(word.forms.toSpannable(), word.pronunciation, word.translation.preferredReading)

        val hint = word.hint.preferredReading
        // The hint row is left out entirely when the hint is empty, instead of showing an empty
        // second line.
        if (hint.isNotEmpty()) {
            views.addTwoLineItem(ctx.getString(R.string.hint), hint)
        }

        if (word.phrases.isNotEmpty()) {
            views.addHeader(R.string.phrases)
            for (phrase in word.phrases) {
                views.addFuriganaItem(phrase.forms.toSpannable(), phrase.translation.preferredReading)
            }
        }

        if (word.sentences.isNotEmpty()) {
            views.addHeader(R.string.sentences)
            for (sentence in word.sentences) {
                views.addFuriganaItem(sentence.forms.toSpannable(), sentence.translation.preferredReading)
            }
        }

        views.addHeader(R.string.actions)
        // The boolean tells ActionMenu whether the word is custom, which decides whether edit and
        // delete are offered.
        ActionMenu.addItems(views, ctx, word.kind == VocabStore.UnitKind.CUSTOM) { onAction(it, unyt, word) }

        // Wrapped in a NestedScrollView so that many phrases and sentences can scroll inside the
        // bottom sheet.
        return NestedScrollView(ctx).apply { addView(rows) }
    }

    private fun onAction(action: ActionMenu.Action, unyt: VocabUnit, word: VocabWord) {
        val activity = requireActivity()
        // The application context outlives the dismissed dialog and its activity, so the store and
        // StudyManager calls below hold it instead.
        val ctx = activity.applicationContext
        // Taken now: the dialog is dismissed before the background work reports back.
        val listener = activity as? ActionMenu.Listener
        val changed = changed
        // The callback runs before the listener, so the caller's own refresh happens first.
        val done = {
            changed?.invoke()
            listener?.onActionSelected(action)
        }
        dismiss()

        when (action) {
            // Editing runs neither callback: this only opens the edit screen.
            ActionMenu.Action.EDIT -> EditWordActivity.startEditWord(activity, unyt, word)

            ActionMenu.Action.DELETE -> {
                val vocab = VocabStore.getOrCreate(ctx)
                // The removal changes the store in memory first; saveUserVocab then writes the
                // user's vocabulary, and done() runs at once on the same thread.
                vocab.removeWordEverywhere(word)
                vocab.saveUserVocab(ctx)
                done()
            }

            // Reset replays no answers, which leaves the word's history empty.
            else -> {
                val answers = ActionMenu.fakeAnswers(action)
                // Both halves are passed as null when fakeAnswers gives null; done() runs in the
                // completion callback, so SpellingActivityTest waits until "Fake good statistics"
                // has brought the word's total answers to 8.
                StudyManager.getInstance(ctx).applyUpdatesAsync(word, unyt, answers?.first, answers?.second) {
                    done()
                }
            }
        }
    }
}
