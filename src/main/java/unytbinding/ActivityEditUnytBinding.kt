/*
 * Resolves the edit-unyt screen's views once, when the binding is built, so the activity's code
 * reads the name field and language spinner through plain properties instead of repeated lookups.
 */
package unytbinding

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import ch.jalvoria.goigoi.ja_free.R

/**
 * The views of the edit-unyt screen (layout edit_unyt_activity); built after setContentView.
 */
class ActivityEditUnytBinding(activity: Activity) {
    val root: View = activity.findViewById(R.id.root)
    val toolbar: Toolbar = activity.findViewById(R.id.toolbar)
    val nameView: EditText = activity.findViewById(R.id.name_view)
    val languageSpinner: Spinner = activity.findViewById(R.id.language_spinner)
}
