/*
 * Looks up the message text and OK button once from an inflated root, so callers can reuse them.
 */
package app.ui.importexport

import android.view.View
import android.widget.TextView

import ch.jalvoria.goigoi.ja_free.R

class MessageHolder(root: View) {
    private val message: TextView = root.findViewById(R.id.message)
    private val okButton: View = root.findViewById(R.id.ok_btn)

    fun getMessage(): TextView = message
    fun getOkButton(): View = okButton
}
