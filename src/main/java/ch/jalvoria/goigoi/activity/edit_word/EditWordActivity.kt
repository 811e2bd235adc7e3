/*
 * Lets the user add a word to a unyt or edit an existing word's forms, pronunciation, translation
 * and hint. onCreate needs a unytId extra and may get a wordId extra. It fills the four text
 * fields from the word when one is found and appends the unyt's language name to the title view.
 * Saving copies the fields into the VocabWord and persists them through saveUserVocab; success
 * navigates up, and failure shows a Snackbar and keeps the form. The word field is set as soon as
 * a new word is added, so later saves from the same screen reuse it.
 */
package ch.jalvoria.goigoi.activity.edit_word

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import app.course.VocabStore
import app.course.VocabUnit
import app.course.VocabWord
import app.study2.StudyManager
import app.util.LanguageLookup
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R
import com.google.android.material.snackbar.Snackbar
import wordbinding.ActivityEditWordBinding

class EditWordActivity: AppCompatActivity() {
    private lateinit var bindings: ActivityEditWordBinding
    private lateinit var vocab: VocabStore
    private lateinit var stats: StudyManager

    private lateinit var unyt: VocabUnit
    private var word: VocabWord? = null // non-null for editing an existing word, or once a new one is added

    /**
     * A new word gets an id from the tracker name, and its sectionId is set to the id of the unyt's
     * default section.
     */
    private fun saveWord(): Boolean {
        // Returns true if the word was saved.
        val word = word ?: vocab.addWord(
            unyt,
            id = "w-${stats.getTrackerName()}",
            kind = VocabStore.UnitKind.CUSTOM
        ).also { it.sectionId = vocab.getDefaultSection(unyt).id; this.word = it }

        return if (word != null) {
            word.forms.content = bindings.formsView.text.toString()
            word.pronunciation = bindings.pronunciationView.text.toString()
            // The view-to-field mapping mirrors onCreate: exampleView feeds translation.en and
            // statsView feeds hint.en, so the two must be changed together.
            word.translation.setEn(bindings.exampleView.text.toString())
            word.hint.setEn(bindings.statsView.text.toString())
            // The save counts as successful only if saveUserVocab returns true after the fields are
            // set.
            vocab.saveUserVocab(applicationContext)
        } else {
            false
        }
    }

    private fun saveAndExit() {
        // If the save fails, the form stays open for another try. Because saveWord has already
        // stored the added word in this.word, the retry updates that word instead of adding a
        // second one.
        if (saveWord()) {
            NavUtils.navigateUpFromSameTask(this)
        } else {
            Snackbar.make(
                bindings.root,
                R.string.saving_word_failed,
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeResolver.applyTheme(this)
        setContentView(R.layout.edit_word_activity)
        bindings = ActivityEditWordBinding(this)
        vocab = VocabStore.getOrCreate(applicationContext)
        stats = StudyManager.getInstance(applicationContext)

        // A missing or unresolved wordId leaves word null, which puts the screen in new-word mode.
        word = intent.getStringExtra("ch.example.goigoi.ja_free.wordId")?.let { vocab.findWord(it) }
        // The !! makes onCreate throw when no unit is found, so every launch must carry the id of
        // an existing unyt. Both launchers put it.
        unyt = vocab.findUnit(intent.getStringExtra("ch.example.goigoi.ja_free.unytId"))!!

        setSupportActionBar(bindings.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
            title = applicationContext.getString(
                if (word == null) R.string.new_word
                else R.string.edit_word
            )
        }

        bindings.apply {
            // The layout's title text is kept and the language name is appended in parentheses.
            // For example, text "T" with language name "L" becomes "T (L)".
            titleView.apply { text = "$text (${LanguageLookup.getLanguageName(unyt.studyLang, applicationContext)})" }
            formsView.setText(word?.forms?.content ?: "")
            pronunciationView.setText(word?.pronunciation ?: "")
            exampleView.setText(word?.translation?.en ?: "")
            // Null word or null fields show as empty text, so a new word starts with a blank form.
            statsView.setText(word?.hint?.en ?: "")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit_word_activity_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.save_btn -> {
                saveAndExit()
                true
            }
            android.R.id.home -> { // sent by the up button
                // Leaves without calling saveWord, so any edits in the form are discarded.
                NavUtils.navigateUpFromSameTask(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * startNewWord sends only the unyt id, and startEditWord adds the word id. onCreate treats the
     * presence of a resolvable word id as edit mode.
     */
    companion object Launcher {
        fun startNewWord(fromActivity: Activity, unyt: VocabUnit) {
            val intent = Intent(fromActivity, EditWordActivity::class.java)
            intent.putExtra("ch.example.goigoi.ja_free.unytId", unyt.unitId)
            fromActivity.startActivity(intent)
        }

        fun startEditWord(fromActivity: Activity, unyt: VocabUnit, word: VocabWord) {
            val intent = Intent(fromActivity, EditWordActivity::class.java)
            intent.putExtra("ch.example.goigoi.ja_free.unytId", unyt.unitId)
            intent.putExtra("ch.example.goigoi.ja_free.wordId", word.id)
            fromActivity.startActivity(intent)
        }
    }
}
