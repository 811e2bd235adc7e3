/*
 * Round-trips the learner's own words through ImportExportActivity, with the system document
 * picker answered by a file in the cache directory. pick() opens the screen from a host activity,
 * registers the file's streams with the content resolver's shadow, taps a button, answers the
 * picker with RESULT_OK and the file's uri, and returns the message shown. The first test builds a
 * custom unit, exports it, empties the app state, imports the file and checks that the words
 * return and stay after another reset; the second only imports.
 */
package importexport

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.course.VocabStore
import app.course.VocabStore.UnitKind
import ch.jalvoria.goigoi.activity.import_export.ImportExportActivity
import ch.jalvoria.goigoi.ja_free.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import java.io.File

/** Export and import of the learner's own words, with the document picker answered by a file. */
@RunWith(RobolectricTestRunner::class)
class ImportExportActivityTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Export writes this file and import reads it back, so one test round-trips through the same
     * file.
     */
    private val file = File(ctx.cacheDir, "picked.csv")

    @Before
    fun reset() = AppState.reset()

    /** Opens the screen as TopicActivity does, taps [button] and picks [file]; returns the message shown. */
    private fun pick(button: Int): Pair<ImportExportActivity, String> {
        // A bare activity is enough as host: launch only needs something to start from, and its
        // shadow yields the intent.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ImportExportActivity.launch(host)
        val a = Robolectric.buildActivity(ImportExportActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The file is served by the resolver's shadow: closing a real file descriptor needs --add-opens on JDK 17.
        val uri = Uri.fromFile(file)
        // Both suppliers are registered, because export writes to the uri and import reads from
        // it.
        shadowOf(a.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        shadowOf(a.contentResolver).registerOutputStreamSupplier(uri) { file.outputStream() }
        a.findViewById<View>(button).performClick()
        // Tapping either button starts the picker for a result; receiveResult answers it with the
        // uri as the result data.
        val picker = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Running the main looper lets the activity finish its work and set the message before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        return a to a.findViewById<TextView>(R.id.message).text.toString()
    }

    /**
     * Gives null when either the unit "Kitchen" in study language ja or the word is missing.
     */
    private fun word(forms: String) = VocabStore.getOrCreate(ctx).findUnitByName("Kitchen", "ja")?.findWordByPrimaryForm(forms)

    @Test
    fun exportedWordsComeBackInAFreshStore() {
        val store = VocabStore.getOrCreate(ctx)
        // The English name and study language match what word() looks up after the import.
        val unyt = store.addUnit(store.defaultTopic, "u-1", UnitKind.CUSTOM).apply { names.setEn("Kitchen"); studyLang = "ja" }
        // The second form holds quote and semicolon characters, so the round trip also checks that
        // they come back unchanged.
        for ((forms, romaji) in listOf("【鍋：なべ】" to "nabe", "\"お\"【皿：さら】;" to "osara")) {
            store.addWord(unyt, "w-$romaji", UnitKind.CUSTOM).apply { this.forms.content = forms; pronunciation = romaji }
        }
        // Loading a shipped unit puts builtin words in the store, which the export must skip.
        store.loadUnitIfNecessary(store.findUnit("basics-1")!!, ctx)
        assertEquals(ctx.getString(R.string.export_success), pick(R.id.export_btn).second)
        assertFalse(file.readText().contains("taberu")) // builtin words stay out

        // Emptying the state between export and import makes the import the only source of the
        // words that follow.
        AppState.reset()
        assertNull(word("【鍋：なべ】"))
        val (a, message) = pick(R.id.import_btn)
        assertEquals(ctx.getString(R.string.import_success), message)
        assertEquals("nabe", word("【鍋：なべ】")!!.pronunciation)
        // Imported words keep the custom kind, not only their text.
        assertEquals(UnitKind.CUSTOM, word("\"お\"【皿：さら】;")!!.kind)
        // The OK button finishes the screen.
        a.findViewById<View>(R.id.ok_btn).performClick()
        assertTrue(a.isFinishing)

        AppState.reset() // the import was saved: a restarted app loads it
        assertEquals("osara", word("\"お\"【皿：さら】;")!!.pronunciation)
    }

    @Test
    fun unreadableFileShowsImportFailure() {
        assertEquals(ctx.getString(R.string.import_failure), pick(R.id.import_btn).second)
    }
}
