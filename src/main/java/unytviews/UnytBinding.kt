/*
 * Finds the unyt screen's toolbar, tab row, ViewPager2 and floating action button once, when the
 * binding is built; the tabs and pager are held as separate views, so nothing here links them
 * together.
 */
package unytviews

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import ch.jalvoria.goigoi.ja_free.R
import ch.jalvoria.goigoi.view.FloatingActionBtn
import com.google.android.material.tabs.TabLayout

/**
 * The views of the unyt screen (layout unyt_activity); built after setContentView.
 */
class UnytBinding(activity: Activity) {
    val toolbar: Toolbar = activity.findViewById(R.id.my_toolbar)
    val tabs: TabLayout = activity.findViewById(R.id.tabs)
    val pager: ViewPager2 = activity.findViewById(R.id.pager)
    val fab: FloatingActionBtn = activity.findViewById(R.id.fab)
}
