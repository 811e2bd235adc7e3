/*
 * Finds an activity's root layout, topics list, toolbar and progress ring views once, and exposes
 * them as fields.
 */
package app.ui.ring

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import ch.jalvoria.goigoi.ja_free.R

class TopicsLayout(activity: Activity) {
    /**
     * Lookups run at construction, so the activity's content view must already be set; a missing
     * id throws via !!.
     */
    val rootLayout = activity.findViewById<RelativeLayout>(R.id.root_view)!!
    val topicsList = activity.findViewById<RecyclerView>(R.id.topics_list)!!
    val toolbar = activity.findViewById<Toolbar>(R.id.my_toolbar)!!
    val progressRing = activity.findViewById<ImageView>(R.id.progress_ring)!!
}
