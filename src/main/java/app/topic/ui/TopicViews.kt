/*
 * Looks up the topic screen's list, side gaps and image from the activity once. It therefore needs
 * the activity's content view to be set first.
 */
package app.topic.ui

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ch.jalvoria.goigoi.ja_free.R

class TopicViews(activity: Activity) {
    val list: RecyclerView = activity.findViewById(R.id.unyts_list)
    val leftGap: View = activity.findViewById(R.id.left_gap)
    val rightGap: View = activity.findViewById(R.id.right_gap)
    val topicImage: ImageView = activity.findViewById(R.id.topic_image)
}
