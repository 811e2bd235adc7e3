/*
 * Lets the user create a new unyt or rename an existing one and pick its study language from a
 * spinner. onCreate reads a unyt id extra (edit mode, resolved through VocabStore) or a studyLang
 * extra (new mode), then fills the name field and the spinner. The unyt field doubles as the mode
 * flag and stays null for a new unyt. saveAndExit calls saveUnyt, which writes the fields and
 * persists them through saveUserVocab. On success a new unyt opens in UnytActivity and an edited
 * one navigates up; on failure a Snackbar appears and the form stays open.
 */
package ch.jalvoria.goigoi.activity.edit_unyt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import app.course.VocabStore
import app.course.VocabUnit
import app.study2.StudyManager
import app.util.LanguageLookup
import app.util.ThemeResolver
import ch.jalvoria.goigoi.activity.unyt.UnytActivity
import ch.jalvoria.goigoi.ja_free.R
import com.google.android.material.snackbar.Snackbar
import unytbinding.ActivityEditUnytBinding

class EditUnytActivity: AppCompatActivity() {
    private lateinit var bindings: ActivityEditUnytBinding
    private lateinit var vocab: VocabStore
    private lateinit var stats: StudyManager

    private var unyt: VocabUnit? = null // non-null for editing an existing unyt

    /**
     * For a new unyt, a CUSTOM unit is added under the store's defaultTopic with an id of "u-"
     * followed by the tracker name. If addUnit yields null, no field is touched and null comes
     * back at once.
     */
    private fun saveUnyt(): VocabUnit? {
        // Returns the saved unyt, or null if saving failed.
        val unyt = unyt ?: vocab.addUnit(
            vocab.defaultTopic,
            id = "u-${stats.getTrackerName()}",
            kind = VocabStore.UnitKind.CUSTOM
        ) ?: return null

        // The name goes into names.en and the language id into studyLang. A spinner position with
        // no language id stores an empty studyLang.
        unyt.names.setEn(bindings.nameView.text.toString())
        unyt.studyLang = LanguageLookup.getLanguageId(bindings.languageSpinner.selectedItemPosition) ?: ""
        // Set on every successful path, even when the name and language are unchanged.
        unyt.isModified = true
        // Success is judged by saveUserVocab after the fields are set. When it is false, null is
        // returned and the caller reports a failed save.
        return if (vocab.saveUserVocab(applicationContext)) unyt else null
    }

    private fun saveAndExit() {
        val savedUnyt = saveUnyt()
        // The branch is decided by the field unyt, not by savedUnyt. The field is still null right
        // after a new unyt is saved, because saveUnyt does not store the added unit back into it.
        if (savedUnyt == null) {
            Snackbar.make(
                bindings.root,
                R.string.saving_unyt_failed,
                Snackbar.LENGTH_SHORT,
            ).show()
        } else if (unyt == null) {
            // The new unyt is shown in its own screen and this editor is finished, so Back does
            // not return to the filled form.
            UnytActivity.launch(this, savedUnyt.unitId)
            finish()
        } else {
            NavUtils.navigateUpFromSameTask(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView so that whatever it applies is in place before the layout
        // is inflated.
        ThemeResolver.applyTheme(this)
        setContentView(R.layout.edit_unyt_activity)
        bindings = ActivityEditUnytBinding(this)
        vocab = VocabStore.getOrCreate(applicationContext)
        stats = StudyManager.getInstance(applicationContext)

        // A missing id, or one findUnit cannot resolve, leaves unyt null, and the screen then
        // behaves as a new-unyt editor.
        unyt = intent.getStringExtra("ch.example.goigoi.ja_free.unytId")?.let { vocab.findUnit(it) }
        // In edit mode the language comes from the stored unyt and the extra is ignored. Either
        // source may yield null.
        val lang = if (unyt != null) unyt?.studyLang else intent.getStringExtra("ch.example.goigoi.ja_free.studyLang")

        setSupportActionBar(bindings.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
            title = applicationContext.getString(
                if (unyt == null) R.string.new_unyt
                else R.string.edit_unyt
            )
        }

        bindings.apply {
            nameView.setText(unyt?.names?.en ?: "")
            languageSpinner.adapter = ThemeResolver.adapterFor(R.array.language_names, this@EditUnytActivity)
            // For example, with lang null or "", the index for "de" is selected. If the lookup
            // itself returns null, -1 is passed.
            languageSpinner.setSelection(
                if (!lang.isNullOrEmpty()) LanguageLookup.getLanguageIndex(lang, applicationContext) ?: -1
                else LanguageLookup.getLanguageIndex("de", applicationContext) ?: -1
            )

            if (unyt != null) {
                // When editing an existing unyt, the language cannot be changed.
                languageSpinner.isEnabled = false
                // The lowered alpha makes the locked spinner look inactive as well as being
                // disabled.
                languageSpinner.alpha = 0.42f
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit_unyt_activity_menu, menu)
        // Returning true lets the inflated menu, with its save button, be shown.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.save_btn -> {
                saveAndExit()
                true
            }
            android.R.id.home -> {
                // The close/up button leaves without calling saveUnyt, so unsaved edits are
                // dropped.
                NavUtils.navigateUpFromSameTask(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each launcher sets exactly one extra, and onCreate uses the presence of the unytId extra to
     * choose edit mode.
     */
    companion object Launcher {
        fun startNewUnyt(fromActivity: Activity, studyLang: String) {
            val intent = Intent(fromActivity, EditUnytActivity::class.java)
            intent.putExtra("ch.example.goigoi.ja_free.studyLang", studyLang)
            fromActivity.startActivity(intent)
        }

        fun startEditUnyt(fromActivity: Activity, u: VocabUnit) {
            val intent = Intent(fromActivity, EditUnytActivity::class.java)
            intent.putExtra("ch.example.goigoi.ja_free.unytId", u.unitId)
            fromActivity.startActivity(intent)
        }
    }
}
