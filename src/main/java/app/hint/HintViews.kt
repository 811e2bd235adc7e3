package app.hint

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import ch.jalvoria.goigoi.ja_free.R

/**
 * The views of the challenge screen. Build this only after the activity's content view is set;
 * the nullable views exist in only one of the two orientation layouts.
 */
class HintViews(a: Activity) {
  /**
   * The !! calls throw if the view is missing, so these views must exist in both layouts.
   */
  val mainToolbar: Toolbar = a.findViewById<Toolbar>(R.id.my_toolbar)!!
  val landscapeToolbar: Toolbar? = a.findViewById<Toolbar>(R.id.landscape_toolbar)
  val landscapePanel: View? = a.findViewById<View>(R.id.landscape_panel)
  val contentLayout: View = a.findViewById<View>(R.id.content_layout)!!
  val firstSpacer: View? = a.findViewById<View>(R.id.first_spacer)
  val secondSpacer: View? = a.findViewById<View>(R.id.second_spacer)
  val icon: ImageView = a.findViewById<ImageView>(R.id.timer_icon)!!
  val primary: TextView = a.findViewById<TextView>(R.id.question_primary)!!
  val secondary: TextView = a.findViewById<TextView>(R.id.question_secondary)!!
  // In the order of the answer choices.
  val answerWrappers: List<ViewGroup> = listOf(R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4)
    .map { a.findViewById<ViewGroup>(it)!! }
  val continueButton: Button = a.findViewById<Button>(R.id.continue_btn)!!

  /**
   * defaultLimit must match the four answer wrappers; AnswersFrame shows no choice beyond the last
   * wrapper.
   */
  companion object {
    /**
     * The number of answer choices, one per answer wrapper.
     */
    const val defaultLimit = 4
  }
}
