package wordlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.course.VocabStore
import app.course.VocabUnit
import app.course.VocabWord
import app.study.Preferences
import ch.jalvoria.goigoi.activity.edit_word.EditWordActivity
import ch.jalvoria.goigoi.activity.unyt.UnytActivity
import ch.jalvoria.goigoi.ja_free.R
import item.model.HeaderAdapter
import item.model.ItemType
import item.model.ListItem
import item.model.WordListItem
import item.model.WordListItem.WordListItemMode
import ui.viewholder.ButtonViewHolder
import ui.viewholder.ItemActionListener
import ui.viewholder.ItemClickListener

/**
 * The Words tab of a unyt: one row per word (a tap opens the word dialog) and, for custom unyts, a
 * button that adds a word.
 */
class WordsFragment: Fragment() {
    private lateinit var unyt: VocabUnit
    /**
     * unyt and adapter are set in onCreateView. refresh, updateWord and whenListBuilt need the
     * view to have been created first.
     */
    private lateinit var adapter: HeaderAdapter
    // The adapter shows this list; updateWord replaces one entry and refreshes only that row.
    private val rows = mutableListOf<ListItem>()

    companion object {
        fun newInstance(unyt: VocabUnit): WordsFragment = WordsFragment().apply {
            // Only the id is stored, so a recreated fragment looks the unyt up again.
            arguments = Bundle().apply { putString("unytId", unyt.unitId) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val ctx = requireContext()
        // Throws if the unit id no longer resolves; the list cannot be shown without a unit.
        unyt = VocabStore.getOrCreate(ctx).findUnit(arguments?.getString("unytId"))!!

        val rootView = inflater.inflate(R.layout.words_fragment, container, false)
        val list = rootView.findViewById<RecyclerView>(R.id.words_list)

        val wordListener = object: ItemActionListener {
            override fun onItemClick(item: ListItem) {
                // Rows other than word rows are ignored here. The host must be a UnytActivity, or
                // the cast throws.
                val wordItem = item as? WordListItem ?: return
                (activity as UnytActivity).showWord(wordItem.word)
            }
        }

        val addWordListener = object: ItemClickListener {
            override fun onItemClick(item: ListItem) {
                EditWordActivity.startNewWord(requireActivity(), unyt)
            }
        }

        // Only RAISED_BUTTON gets a holder from this lambda, and it is wired to add a word. Every
        // other type gets null.
        adapter = HeaderAdapter(wordListener, inflater) { parent, type ->
            when (type) {
                ItemType.RAISED_BUTTON -> ButtonViewHolder.create(parent, inflater, addWordListener)
                else -> null
            }
        }
        list.adapter = adapter
        // The rows are filled before the view is returned, so the first layout already lists the
        // words.
        refresh()
        return rootView
    }

    /**
     * Rebuilds every row from the unyt's current words, e.g. after studying or a deletion.
     */
    fun refresh() {
        // A detached fragment has no context, and nothing is rebuilt.
        val ctx = context ?: return
        val mode = Preferences.getInstance(ctx).wordListItemMode

        rows.clear()
        for (word in unyt.snapshotWords()) {
            rows.add(newItem(word, mode))
        }

        // The add button always comes last, and only for custom unyts.
        if (unyt.kind == VocabStore.UnitKind.CUSTOM) {
            val caption = ctx.getString(R.string.add_word)
            rows.add(object: ListItem(ItemType.RAISED_BUTTON) {
                override val primaryText = caption
            })
        }

        adapter.setItems(rows)
    }

    /**
     * Rebuilds the row of one word, e.g. after its stats changed; a word without a row is ignored.
     */
    fun updateWord(word: VocabWord) {
        val ctx = context ?: return
        // Rows are matched by VocabWord equality. Only the first match is rebuilt, and the button
        // row never matches.
        val index = rows.indexOfFirst { (it as? WordListItem)?.word == word }
        if (index < 0) return
        // The current list mode is read here, so a mode changed since the last refresh appears in
        // this row only.
        rows[index] = newItem(word, Preferences.getInstance(ctx).wordListItemMode)
        adapter.refreshAt(index)
    }

    /**
     * Builds the rows again, so words loaded after the view was created are listed too, then runs
     * the callback.
     */
    fun whenListBuilt(callback: () -> Unit) {
        // This is synchronous: the callback runs after the new rows have been handed to the
        // adapter.
        refresh()
        callback()
    }

    /**
     * At most one flag is true. A mode other than these three turns all of them off.
     */
    private fun newItem(word: VocabWord, mode: WordListItemMode) = WordListItem(
        word,
        mode == WordListItemMode.SHOW_SIMPLIFIED,
        mode == WordListItemMode.SHOW_ROMAJI,
        mode == WordListItemMode.SHOW_TRANSLATION,
        requireContext().applicationContext
    )
}
