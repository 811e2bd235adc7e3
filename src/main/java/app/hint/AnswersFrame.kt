package app.hint

import android.view.View
import android.widget.TextView
import app.course.VocabWord
import app.span.StackedTextSpan
import app.span.toSpannableWithOptions
import app.study.StudySettings
import app.util.ScreenOrientation
import app.util.ScreenSize
import ch.jalvoria.goigoi.ja_free.R

/**
 * Binds the question's choices to the answer wrappers, one choice per wrapper in the same order.
 */
class AnswersFrame(
  private val settings: StudySettings,
  private val question: Question,
  private val bindings: HintViews,
  private val values: HintStyle,
) {
  /**
   * The choices show the side the question does not: translations under a Japanese word, Japanese
   * words (chosen like WordHintBinder's) under a translation. Once the question is answered or has
   * timed out, the right choice keeps the primary colour, a wrong tap turns secondary, the others
   * fade, and the continue button shows.
   */
  fun bind(
    @Suppress("UNUSED_PARAMETER") screenSize: ScreenSize,
    @Suppress("UNUSED_PARAMETER") orientation: ScreenOrientation
  ) {
    val waiting = question.isWaitingForAnswer()

    for ((index, wrapper) in bindings.answerWrappers.withIndex()) {
      // Wrappers beyond the number of choices are hidden.
      val word = question.choices.getOrNull(index)
      if (word == null) {
        wrapper.visibility = View.GONE
        continue
      }
      wrapper.visibility = View.VISIBLE

      val primaryView = wrapper.findViewById<TextView>(R.id.primary_text)!!
      val secondaryView = wrapper.findViewById<TextView>(R.id.secondary_text)!!
      // Unless the question is hidden, a choice shows only its translation.
      var primary: CharSequence = word.translation.preferredReading
      var secondary = ""
      if (question.isHidden()) {
        primary = japaneseText(word)
        // The pronunciation is shown below the text only when it differs from it.
        secondary = if (settings.primaryForm && primary != word.pronunciation) word.pronunciation else ""
      }

      primaryView.text = primary
      secondaryView.text = secondary
      secondaryView.visibility = if (secondary.isEmpty()) View.GONE else View.VISIBLE

      val colour = when {
        // The correct index is tested before the tapped one, so a right tap keeps the primary
        // colour.
        waiting || index == question.correctAnswerIndex -> values.primaryTextColour
        index == question.answerIndex -> values.secondaryTextColour
        else -> values.faintTextColour
      }
      primaryView.setTextColor(colour)
      // While waiting, the secondary line keeps its own colour instead of the choice's.
      secondaryView.setTextColor(if (waiting) values.secondaryTextColour else colour)
    }

    // INVISIBLE keeps the button's space, so the layout does not shift once it shows.
    bindings.continueButton.visibility = if (waiting) View.INVISIBLE else View.VISIBLE
  }

  private fun japaneseText(word: VocabWord): CharSequence {
    // With both furigana and romaji on, the forms are stacked in one span capped at the hint text
    // size.
    if (settings.furigana && settings.romaji) {
      val options = StackedTextSpan.Options().apply { maxSize = values.textSize }
      return word.forms.toSpannableWithOptions(options)
    }
    // The settings are checked in this order; with none of them set, the text is empty.
    return when {
      settings.furigana -> word.secondaryForm
      settings.romaji -> word.primaryForm
      settings.primaryForm -> word.pronunciation
      else -> ""
    }
  }
}
