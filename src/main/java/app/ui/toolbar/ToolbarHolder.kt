/*
 * Finds the activity's toolbar once at construction, so its layout must already be set.
 */
package app.ui.toolbar

import android.app.Activity

import androidx.appcompat.widget.Toolbar

import ch.jalvoria.goigoi.ja_free.R

class ToolbarHolder(activity: Activity) {
    private val toolbar: Toolbar = activity.findViewById(R.id.my_toolbar)
    fun getToolbar(): Toolbar = toolbar
}
