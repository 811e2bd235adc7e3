/*
 * Tests creating and editing custom units and words through their editor screens, and the CSV file
 * that stores them. Each screen is built from the Intent its own start helper fires on a throwaway
 * host activity, through Screens.launched. Saving writes user-vocab.csv in filesDir; a test then
 * resets the singletons and reads the file back through a fresh VocabStore. The last two tests
 * cover a save that cannot write and a CSV import, which must leave built-in words unchanged.
 */
package unyt

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.net.Uri
import app.config.VocabCsvReader
import app.config.VocabCsvWriter
import app.course.VocabStore
import ch.jalvoria.goigoi.activity.edit_unyt.EditUnytActivity
import ch.jalvoria.goigoi.activity.edit_word.EditWordActivity
import ch.jalvoria.goigoi.ja_free.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import unyt.Screens.ctx
import unyt.Screens.find
import unyt.Screens.launched
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EditVocabTest {
    @Before fun reset() = AppState.reset()

    /**
     * A getter, so every use builds the path again from the current context.
     */
    private val csv get() = File(ctx.filesDir, "user-vocab.csv")

    private fun editUnyt(launch: (android.app.Activity) -> Unit) = Robolectric.buildActivity(EditUnytActivity::class.java, launched(launch)).setup().get()
    private fun editWord(launch: (android.app.Activity) -> Unit) = Robolectric.buildActivity(EditWordActivity::class.java, launched(launch)).setup().get()

    private fun EditWordActivity.fill(vararg values: String) =
        listOf(R.id.forms_view, R.id.pronunciation_view, R.id.example_view, R.id.stats_view).zip(values).forEach { (id, s) -> findViewById<EditText>(id).setText(s) }

    /** A custom unyt "Mine" (Japanese) as the user's CSV would bring it. */
    private fun mine() = VocabStore.getOrCreate(ctx).run { addUnit(defaultTopic, "u-mine", VocabStore.UnitKind.CUSTOM).apply { names.setEn("Mine"); studyLang = "ja" } }

    @Test fun newUnytIsSavedAndOpenedAndEditingKeepsItsLanguage() {
        // A new unit starts in the language passed to the helper; once saved, the spinner is
        // disabled and the language stays as it was.
        val e = editUnyt { EditUnytActivity.startNewUnyt(it, "ja") }
        assertEquals("Japanese", e.findViewById<Spinner>(R.id.language_spinner).selectedItem)
        e.findViewById<EditText>(R.id.name_view).setText("My list")
        // Saving finishes the editor and starts the unit's screen with the new unit's id.
        shadowOf(e).clickMenuItem(R.id.save_btn)
        assertTrue(e.isFinishing && csv.exists())
        val open = shadowOf(e).nextStartedActivity
        val unyt = VocabStore.getOrCreate(ctx).findUnit(open.getStringExtra("ch.jalvoria.goigoi.ja_free.unytId"))!!
        assertEquals(listOf("My list", "ja", VocabStore.UnitKind.CUSTOM), listOf(unyt.names.en, unyt.studyLang, unyt.kind))
        assertEquals("My list", Screens.buildUnyt(open).supportActionBar!!.title)

        val edit = editUnyt { EditUnytActivity.startEditUnyt(it, unyt) }
        val language = edit.findViewById<Spinner>(R.id.language_spinner)
        assertEquals("My list", edit.findViewById<EditText>(R.id.name_view).text.toString())
        assertFalse(language.isEnabled)
        assertEquals("Japanese", language.selectedItem)
        edit.findViewById<EditText>(R.id.name_view).setText("Renamed")
        shadowOf(edit).clickMenuItem(R.id.save_btn)
        assertEquals(listOf("Renamed", "ja"), listOf(unyt.names.en, unyt.studyLang))
    }

    @Test fun newAndEditedWordsAreWrittenAndReadBackAfterRestart() {
        val unyt = mine()
        val e = editWord { EditWordActivity.startNewWord(it, unyt) }
        assertEquals("Translation (Japanese)", e.findViewById<TextView>(R.id.title_view).text)
        // The hint holds a double quote, a semicolon and a backslash to exercise quoting.
        e.fill("【猫：ねこ】", "neko", "cat", "a \"quote\"; a \\ backslash")
        shadowOf(e).clickMenuItem(R.id.save_btn)
        val word = unyt.snapshotWords().single()
        // One line per word: quoted fields separated by semicolons (unit name, language, an empty
        // field, form, pronunciation, translation, hint, id), each ending in a semicolon, with
        // quotes and backslashes escaped by a backslash.
        assertEquals("\"Mine\";\"ja\";\"\";\"【猫：ねこ】\";\"neko\";\"cat\";\"a \\\"quote\\\"; a \\\\ backslash\";\"${word.id}\";", csv.readText().trim())

        val edit = editWord { EditWordActivity.startEditWord(it, unyt, word) }
        assertEquals(listOf("【猫：ねこ】", "neko", "cat", "a \"quote\"; a \\ backslash"),
            listOf(R.id.forms_view, R.id.pronunciation_view, R.id.example_view, R.id.stats_view).map { edit.findViewById<EditText>(it).text.toString() })
        edit.fill("【子猫：こねこ】", "koneko", "kitten")
        shadowOf(edit).clickMenuItem(R.id.save_btn)
        // Editing rewrites the word's line; the file still has a single line.
        assertEquals(1, csv.readLines().size)
        // The writer also takes a file Uri, besides the plain path that the save hands it.
        val copy = File(ctx.cacheDir, "copy.csv")
        assertTrue(VocabCsvWriter(ctx).writeToUri(Uri.fromFile(copy), true))
        assertEquals(csv.readText(), copy.readText())

        AppState.reset()
        val vocab = VocabStore.getOrCreate(ctx)
        val read = vocab.findUnitByName("Mine", "ja")!!.snapshotWords().single()
        // After the reload, the word keeps its id, and the primary form is the reading taken from
        // the markup: こねこ from 【子猫：こねこ】.
        assertEquals(listOf(word.id, VocabStore.UnitKind.CUSTOM, "【子猫：こねこ】", "こねこ", "koneko", "kitten", "a \"quote\"; a \\ backslash"),
            listOf(read.id, read.kind, read.forms.content, read.primaryForm, read.pronunciation, read.translation.en, read.hint.en))
        // A word read from the CSV goes into its unit's section named by the unit id plus -dft.
        assertEquals(vocab.findUnitByName("Mine", "ja")!!.unitId + "-dft", read.sectionId)
    }

    @Test fun failedSaveShowsSnackbarAndKeepsTheScreen() {
        // A directory at the CSV path makes every write there fail.
        csv.mkdirs() // the CSV cannot be written
        val unyt = editUnyt { EditUnytActivity.startNewUnyt(it, "ja") }
        val word = editWord { EditWordActivity.startNewWord(it, mine()) }
        // For each screen, a failed save must show its message, leave the screen open and start
        // nothing.
        for ((screen, message) in listOf(unyt to "The unit could not be saved.", word to "The word could not be saved.")) {
            shadowOf(screen).clickMenuItem(R.id.save_btn)
            Screens.idle()
            assertNotNull(message, find(screen.window.decorView, message))
            assertFalse(screen.isFinishing)
            assertNull(shadowOf(screen).nextStartedActivity)
        }
    }

    @Test fun importNeverChangesBuiltinWordsAndWithoutIdsMatchesByForm() {
        val vocab = VocabStore.getOrCreate(ctx)
        val builtin = vocab.findUnit("basics-1")!!.also { vocab.loadUnitIfNecessary(it, ctx) }
        vocab.addWord(mine(), "w-1", VocabStore.UnitKind.CUSTOM).forms.content = "【猫：ねこ】"
        // This row names the built-in word by id and tries to change its form and texts.
        val ids = File(ctx.filesDir, "ids.csv").apply { writeText("\"Food and drink\";\"ja\";\"\";\"X\";\"x\";\"changed\";\"\";\"basics-1-w01\";\n") }
        // These rows carry no ids, so they are matched by form: one against the built-in word, one
        // against the custom word added above.
        val forms = File(ctx.filesDir, "forms.csv").apply {
            writeText("\"Food and drink\";\"ja\";\"\";\"【食：た】べる\";\"x\";\"changed\";\"\";\n\"Mine\";\"ja\";\"\";\"【猫：ねこ】\";\"neko\";\"cat\";\"\";\n")
        }
        assertTrue(VocabCsvReader(ctx).importCsv(ids.path, true) && VocabCsvReader(ctx).importCsv(forms.path, false))

        val eat = builtin.findWordById("basics-1-w01")!!
        // The built-in unit still has 10 words, and the first one keeps its original form,
        // pronunciation and translation.
        assertEquals(listOf(10, "【食：た】べる", "taberu", "to eat"), listOf(builtin.countWords(), eat.forms.content, eat.pronunciation, eat.translation.en))
        val cat = vocab.findUnit("u-mine")!!.snapshotWords().single()
        // The custom word is updated in place: it keeps id w-1, takes the pronunciation and
        // translation from the CSV, and no second word is added.
        assertEquals(listOf("w-1", "neko", "cat"), cat.let { listOf(it.id, it.pronunciation, it.translation.en) })
    }
}
