/*
 * Shows an import button and an export button and passes each click to the hosting
 * ImportExportActivity, which does the actual work. The views are inflated and bound in
 * onCreateView. If the host is another activity type, an export click logs an error while an
 * import click does nothing.
 */
package app.importexport

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ch.jalvoria.goigoi.activity.import_export.ImportExportActivity
import ch.jalvoria.goigoi.ja_free.R

/**
 * Displays options for exporting or importing data.
 */
class ImportExportOptionsFragment: Fragment() {
    companion object Factory {
        fun create(): Fragment {
            return ImportExportOptionsFragment()
        }
    }

    /**
     * Assigned in onCreateView; because it is lateinit, reading it before that call throws.
     */
    private lateinit var bindings: ImportExportViews

    private fun startExport() {
        // The as? cast gives null when the fragment is detached or its host is not an
        // ImportExportActivity.
        val a = activity as? ImportExportActivity
        if (a == null) {
            Log.e("ImportExportStartFrg", "Activity is null!")
        }
        else {
            a.startExport()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.import_export_start_fragment, container, false)
        bindings = ImportExportViews(view)

        bindings.importBtn.setOnClickListener {
            val a = activity as? ImportExportActivity
            if (a != null) {
                a.startImport()
            }
        }
        bindings.exportBtn.setOnClickListener { startExport() }

        return view
    }
}
