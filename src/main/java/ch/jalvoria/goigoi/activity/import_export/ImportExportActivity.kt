package ch.jalvoria.goigoi.activity.import_export

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.config.VocabCsvReader
import app.config.VocabCsvWriter
import app.course.VocabStore
import app.importexport.ImportExportOptionsFragment
import app.ui.importexport.ImportExportDoneFragment
import app.ui.importexport.ImportExportDoneFragment.ResultState
import app.ui.toolbar.ToolbarHolder
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R
import java.io.File
import java.io.IOException

/**
 * Screen for exporting the user's own unyts and words to a CSV document, or importing them from
 * one. The learner picks the document with the system picker; a cancelled pick leaves the options
 * shown.
 */
class ImportExportActivity: AppCompatActivity() {
    /**
     * A null uri means the picker was cancelled: no result is shown and the options stay.
     */
    private val exportPicker = registerForActivityResult(ActivityResultContracts.CreateDocument()) { uri ->
        if (uri != null) showResult(if (exportTo(uri)) ResultState.EXPORT_SUCCESS else ResultState.EXPORT_FAILURE)
    }

    /**
     * The launchers are registered as fields, since registration has to happen before the activity
     * is started.
     */
    private val importPicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) showResult(if (importFrom(uri)) ResultState.IMPORT_SUCCESS else ResultState.IMPORT_FAILURE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeResolver.applyTheme(this)
        setContentView(R.layout.import_export_activity)

        setSupportActionBar(ToolbarHolder(this).getToolbar())
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.import_export)
        }

        // On recreation the fragment manager restores the fragment that was shown.
        if (savedInstanceState == null) {
            showFragment(ImportExportOptionsFragment.create())
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    fun startExport() {
        // This is only the suggested name; the user may change it in the picker.
        exportPicker.launch(EXPORT_FILE_NAME)
    }

    fun startImport() {
        // Any type is accepted; whether the content is usable is decided by the reader.
        importPicker.launch(arrayOf("*/*"))
    }

    /**
     * Ids are device-internal (the statistics are keyed by them), so the file carries none and an
     * import matches words by their primary form.
     */
    private fun exportTo(uri: Uri): Boolean {
        return try {
            // A null stream counts as a failed export.
            val output = contentResolver.openOutputStream(uri) ?: return false
            VocabCsvWriter(applicationContext).writeToStream(output, false)
        } catch (e: IOException) {
            Log.e("ImportExportActivity", "Export failed: $e")
            false
        }
    }

    /**
     * VocabCsvReader reads from a file path, so the picked document is copied to the cache first.
     * The imported unyts are saved to the user's vocabulary file.
     */
    private fun importFrom(uri: Uri): Boolean {
        val file = File(cacheDir, IMPORT_FILE_NAME)
        try {
            val input = contentResolver.openInputStream(uri) ?: return false
            // use closes both streams, also when the copy throws.
            input.use { i -> file.outputStream().use { i.copyTo(it) } }
            // The vocabulary is saved only when the import returned true, as && stops at the first
            // false.
            return VocabCsvReader(applicationContext).importCsv(file.path, false)
                && VocabStore.getOrCreate(applicationContext).saveUserVocab(applicationContext)
        } catch (e: IOException) {
            Log.e("ImportExportActivity", "Import failed: $e")
            return false
        } finally {
            // Runs on every path, including the early null return, so no copy stays in the cache.
            file.delete()
        }
    }

    private fun showResult(state: ResultState) {
        showFragment(ImportExportDoneFragment.create(state))
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }

    companion object {
        private const val EXPORT_FILE_NAME = "goigoi-words.csv"
        /**
         * A fixed name, so each import overwrites the same cache file.
         */
        private const val IMPORT_FILE_NAME = "import.csv"

        fun launch(fromActivity: Activity) {
            fromActivity.startActivity(Intent(fromActivity, ImportExportActivity::class.java))
        }
    }
}
