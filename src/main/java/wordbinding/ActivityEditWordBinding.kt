/*
 * Resolves every view of the edit-word screen once, when the binding is built, so callers read and
 * fill the fields through plain properties instead of repeated lookups; all four text fields are
 * EditText, the stats one included, while the title is a plain TextView.
 */
package wordbinding

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import ch.jalvoria.goigoi.ja_free.R

/**
 * The views of the edit-word screen (layout edit_word_activity); built after setContentView.
 */
class ActivityEditWordBinding(activity: Activity) {
    val root: View = activity.findViewById(R.id.root)
    val toolbar: Toolbar = activity.findViewById(R.id.toolbar)
    val titleView: TextView = activity.findViewById(R.id.title_view)
    val formsView: EditText = activity.findViewById(R.id.forms_view)
    val pronunciationView: EditText = activity.findViewById(R.id.pronunciation_view)
    val exampleView: EditText = activity.findViewById(R.id.example_view)
    val statsView: EditText = activity.findViewById(R.id.stats_view)
}
