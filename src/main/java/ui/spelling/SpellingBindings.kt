/*
 * Resolves every view of the spelling screen from an Activity in one pass, so callers get typed,
 * non-null references. Each lookup uses !! and throws during construction if the id is missing, so
 * the object must be created after the activity's content view is set.
 */
package ui.spelling

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import ch.jalvoria.goigoi.ja_free.R
import ch.jalvoria.goigoi.view.FloatingActionBtn
import ch.jalvoria.goigoi.view.TextWithCaret
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * Holds view references only and attaches no listeners or state.
 */
class SpellingBindings(activity: Activity) {
    val rootView: ViewGroup = activity.findViewById<ViewGroup>(R.id.root_view)!!
    val toolbar: Toolbar = activity.findViewById<Toolbar>(R.id.my_toolbar)!!
    /**
     * FloatingActionBtn and TextWithCaret are app view types; if the layout puts a different view
     * class under these ids, assigning the lookup result throws ClassCastException.
     */
    val nextButton: FloatingActionBtn = activity.findViewById<FloatingActionBtn>(R.id.next_btn)!!
    val questionText: TextView = activity.findViewById<TextView>(R.id.question_text)!!
    val inputText: TextWithCaret = activity.findViewById<TextWithCaret>(R.id.input_text)!!
    val correctedText: TextView = activity.findViewById<TextView>(R.id.corrected_text)!!
    val translationText: TextView = activity.findViewById<TextView>(R.id.translation)!!
    val hintText: TextView = activity.findViewById<TextView>(R.id.hint)!!
    val keyboard: ViewGroup = activity.findViewById<ViewGroup>(R.id.keyboard)!!
    val infoButton: ImageView = activity.findViewById<ImageView>(R.id.info_btn)!!
    val stateIcon: ImageView = activity.findViewById<ImageView>(R.id.state_icon)!!
    val availableChips: ChipGroup = activity.findViewById<ChipGroup>(R.id.available_chips)!!
    val controlChips: ChipGroup = activity.findViewById<ChipGroup>(R.id.control_chips)!!
    /**
     * The backspace and ok chips are found by their own ids, independent of which ChipGroup
     * contains them.
     */
    val backspaceButton: Chip = activity.findViewById<Chip>(R.id.backspace_btn)!!
    val okButton: Chip = activity.findViewById<Chip>(R.id.ok_btn)!!
}
