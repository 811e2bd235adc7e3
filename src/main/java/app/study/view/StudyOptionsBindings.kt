/*
 * Looks up every view of the study options screen once, from the root passed in, so the
 * controllers share one set of references.
 */
package app.study.view

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import ch.jalvoria.goigoi.ja_free.R

// Note: this class just holds references to the views of the study options
class StudyOptionsBindings(root: View) {
    /**
     * Each lookup ends in !!, so construction throws a NullPointerException when the root's layout
     * lacks any of these ids, rather than failing later at first use.
     */
    val container = root.findViewById<ConstraintLayout>(R.id.container)!!
    val flipthruKind = root.findViewById<ImageView>(R.id.flipthru_kind)!!
    val spellingKind = root.findViewById<ImageView>(R.id.spelling_kind)!!
    val challengeKind = root.findViewById<ImageView>(R.id.challenge_kind)!!
    val lpartGuide = root.findViewById<Guideline>(R.id.lpart_guide)!!
    val rpartGuide = root.findViewById<Guideline>(R.id.rpart_guide)!!
    val studyKindCaption = root.findViewById<TextView>(R.id.study_kind_caption)!!
    val howToStudySpinner = root.findViewById<Spinner>(R.id.how_to_study_spinner)!!
    val whichPartSpinner = root.findViewById<Spinner>(R.id.which_part_spinner)!!
    val timeLimitLabel = root.findViewById<TextView>(R.id.time_limit_spinner_label)!!
    val timeLimitSpinner = root.findViewById<Spinner>(R.id.time_limit_spinner)!!
    val whatToBeShownLabel = root.findViewById<TextView>(R.id.what_to_be_shown_label)!!
    /**
     * These radio buttons and the checkboxes below are parallel sets for the same options;
     * ToggleController shows one set depending on the study kind and the unit's content.
     */
    val showPrimaryFormRb = root.findViewById<RadioButton>(R.id.show_primary_form_rb)!!
    val showTranslationRb = root.findViewById<RadioButton>(R.id.show_translation_and_hint_rb)!!
    val showRomajiRb = root.findViewById<RadioButton>(R.id.show_romaji_rb)!!
    val showKanaRb = root.findViewById<RadioButton>(R.id.show_kana_rb)!!
    val showPrimaryFormCb = root.findViewById<CheckBox>(R.id.show_primary_form_cb)!!
    val showTranslationCb = root.findViewById<CheckBox>(R.id.show_translation_and_hint_cb)!!
    val showRomajiCb = root.findViewById<CheckBox>(R.id.show_romaji_cb)!!
    val showFuriganaCb = root.findViewById<CheckBox>(R.id.show_furigana_cb)!!
}
