/*
 * Binds the time-limit spinner to study settings. init fills the spinner with one formatted label
 * for each entry in timeLimits and persists each chosen limit to both settings and preferences.
 * refresh() shows the controls only for the challenge kind and moves the selection to match
 * settings.timeLimit. init calls refresh once, and it needs to run again whenever the study kind
 * or limit changes elsewhere.
 */
package app.study.view

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import app.study.Preferences
import app.study.StudyKind
import app.study.StudySettings
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R

class TimeLimitPicker(private val bindings: StudyOptionsBindings, private val settings: StudySettings, activity: Activity) {
    init {
        val ctx = activity.applicationContext
        val prefs = Preferences.getInstance(ctx)
        val fmt = ctx.getString(R.string.time_limit_item)
        // The backslash keeps Kotlin from treating ${N} as a template, so the literal placeholder
        // in the string resource is replaced, for example with 5.
        val adapter = ThemeResolver.adapterFor(timeLimits.map { fmt.replace("\${N}", it.toString()) }.toTypedArray(), activity)

        bindings.timeLimitSpinner.adapter = adapter
        bindings.timeLimitSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Ignore
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions map directly onto timeLimits because the adapter was built from it in
                // the same order.
                settings.timeLimit = timeLimits[position]
                prefs.timeLimit = settings.timeLimit
            }
        }

        refresh()
    }

    fun refresh() {
        if (settings.studyKind == StudyKind.CHALLENGE) {
            bindings.timeLimitLabel.visibility = View.VISIBLE
            bindings.timeLimitSpinner.visibility = View.VISIBLE

            // A stored limit not in timeLimits gives -1 and leaves the selection unchanged; the
            // index is also skipped when the spinner already shows it.
            val index = timeLimits.indexOfFirst { it == settings.timeLimit }.takeIf { it >= 0 && it != bindings.timeLimitSpinner.selectedItemPosition }
            if (index != null) bindings.timeLimitSpinner.setSelection(index)
        } else {
            bindings.timeLimitLabel.visibility = View.GONE
            bindings.timeLimitSpinner.visibility = View.GONE
        }
    }

    companion object {
        /**
         * This array's order is the spinner's order, so position i always selects timeLimits[i].
         */
        private val timeLimits = intArrayOf(2, 3, 5, 7, 10, 15)
    }
}
