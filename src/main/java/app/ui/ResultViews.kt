/*
 * Resolves five views of the activity's layout once, at construction, so callers reuse typed
 * references.
 */
package app.ui

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import ch.jalvoria.goigoi.ja_free.R

class ResultViews(a: Activity) {
  /**
   * Each !! throws if the layout, set before construction, lacks that id.
   */
  val toolbar: Toolbar = a.findViewById<Toolbar>(R.id.my_toolbar)!!
  val scrollContainer: View = a.findViewById<View>(R.id.scroll_container)!!
  val cardArea: View = a.findViewById<View>(R.id.card_area)!!
  val resultImage: ImageView = a.findViewById<ImageView>(R.id.result_img)!!
  val actionMessage: TextView = a.findViewById<TextView>(R.id.action_msg)!!
}
