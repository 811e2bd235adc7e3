/*
 * Shows whether an import or export succeeded or failed, with an OK button that finishes the
 * hosting activity. The companion factory stores the outcome's enum ordinal in the fragment
 * arguments under "state", and onCreateView reads that ordinal back to choose the message string.
 */
package app.ui.importexport

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import ch.jalvoria.goigoi.ja_free.R

// Shows the result of an import or export.
class ImportExportDoneFragment : Fragment() {
    /**
     * Ordinals travel through the Bundle, so the order of these constants is part of the stored
     * format; UNKNOWN at 0 matches the default for a missing int.
     */
    enum class ResultState {
        UNKNOWN,
        EXPORT_SUCCESS,
        IMPORT_SUCCESS,
        EXPORT_FAILURE,
        IMPORT_FAILURE,
    }

    private lateinit var bindings: MessageHolder

    // Click listener for the OK button
    private fun closeOnClick(@Suppress("unused") view: View) {
        val activity: Activity? = activity
        // Activity is null once the fragment is detached; the click then does nothing.
        if (activity != null) {
            activity.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Null arguments give UNKNOWN through the elvis; a bundle without "state" gives 0, which
        // also maps to UNKNOWN.
        val result: ResultState = arguments?.getInt("state")?.let(ResultState.values()::get)
            ?: ResultState.UNKNOWN

        val view: View = inflater.inflate(R.layout.import_export_done_fragment, container, false)
        bindings = MessageHolder(view)

        @StringRes val resId: Int? = when (result) {
            ResultState.EXPORT_SUCCESS -> R.string.export_success
            ResultState.IMPORT_SUCCESS -> R.string.import_success
            ResultState.EXPORT_FAILURE -> R.string.export_failure
            ResultState.IMPORT_FAILURE -> R.string.import_failure
            else -> null
        }

        // When the state is unknown, the message stays empty.
        if (resId != null) bindings.getMessage().setText(resId)
        bindings.getOkButton().setOnClickListener(::closeOnClick)

        return view
    }

    companion object ResultFragmentFactory {
        fun create(state: ResultState): Fragment = with(ImportExportDoneFragment()) {
            arguments = Bundle().apply {
                putInt("state", state.ordinal)
            }
            this
        }
    }
}
