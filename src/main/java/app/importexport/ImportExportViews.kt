/*
 * Looks up the import and export buttons in an inflated layout, throwing if either id is absent.
 */
package app.importexport

import android.view.View
import ch.jalvoria.goigoi.ja_free.R

class ImportExportViews(root: View) {
    val importBtn: View = root.findViewById<View>(R.id.import_btn)!!
    val exportBtn: View = root.findViewById<View>(R.id.export_btn)!!
}
