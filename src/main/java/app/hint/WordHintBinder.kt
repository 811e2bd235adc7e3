/*
 * Decides what the two hint text views show for a word and sizes them in millimetres by screen
 * size and text length. bind() first picks the primary sequence and the secondary text from the
 * question's hidden state and the reading settings, then takes both sizes from the plain strings.
 * Only then may it replace the sequence with a stacked span of all forms, so that span is sized by
 * the plain form's length. An empty text hides its view with GONE.
 */
package app.hint

import android.util.TypedValue
import android.view.View
import app.course.VocabWord
import app.span.StackedTextSpan
import app.span.toSpannableWithOptions
import app.study.StudySettings
import app.util.ScreenSize

/**
 * Binds a vocabulary word to the hint views. The same views can be
 * bound again to different words.
 */
class WordHintBinder(
  private val settings: StudySettings,
  private val question: Question,
  private val bindings: HintViews,
  private val values: HintStyle,
) {
  private fun sequenceTextSize(numChars: Int, screenSize: ScreenSize): Float {
    // Readings appear only when the question is shown and furigana or romaji is on; those cases
    // get larger sizes than plain text of the same length.
    val hasReadings = !question.isHidden() && (settings.furigana || settings.romaji)

    return when (screenSize) {
      ScreenSize.SMALL -> {
        if (hasReadings) {
          // Thresholds are upper bounds checked in order, so a 9-character sequence on a small
          // screen with readings falls to the <= 10 case and gets 3.3 mm.
          when {
            numChars <= 1 -> 6.5f
            numChars <= 2 -> 6.0f
            numChars <= 3 -> 5.42f
            numChars <= 4 -> 4.9f
            numChars <= 5 -> 4.32f
            numChars <= 6 -> 3.81f
            numChars <= 7 -> 3.55f
            numChars <= 8 -> 3.43f
            numChars <= 10 -> 3.3f
            numChars <= 20 -> 3.17f
            else -> 3.05f
          }
        } else {
          when {
            numChars <= 1 -> 3.8f
            numChars <= 2 -> 3.7f
            numChars <= 3 -> 3.6f
            numChars <= 4 -> 3.5f
            numChars <= 5 -> 3.4f
            numChars <= 6 -> 3.3f
            numChars <= 7 -> 3.2f
            numChars <= 8 -> 3.1f
            numChars <= 10 -> 3.0f
            numChars <= 20 -> 2.9f
            else -> 2.8f
          }
        }
      }

      ScreenSize.NORMAL -> {
        if (hasReadings) {
          when {
            numChars <= 1 -> 7.5f
            numChars <= 2 -> 7.1f
            numChars <= 3 -> 6.7f
            numChars <= 4 -> 6.3f
            numChars <= 5 -> 5.9f
            numChars <= 6 -> 5.5f
            numChars <= 7 -> 5.1f
            numChars <= 8 -> 4.7f
            numChars <= 10 -> 4.3f
            numChars <= 20 -> 3.9f
            else -> 3.5f
          }
        } else {
          when {
            numChars <= 1 -> 4.0f
            numChars <= 2 -> 3.9f
            numChars <= 3 -> 3.8f
            numChars <= 4 -> 3.7f
            numChars <= 5 -> 3.6f
            numChars <= 6 -> 3.5f
            numChars <= 7 -> 3.4f
            numChars <= 8 -> 3.3f
            numChars <= 10 -> 3.2f
            numChars <= 20 -> 3.1f
            else -> 3.0f
          }
        }
      }

      ScreenSize.LARGE -> {
        if (hasReadings) {
          when {
            numChars <= 1 -> 9.0f
            numChars <= 2 -> 8.7f
            numChars <= 3 -> 8.4f
            numChars <= 4 -> 8.1f
            numChars <= 5 -> 7.8f
            numChars <= 6 -> 7.5f
            numChars <= 7 -> 7.2f
            numChars <= 8 -> 6.9f
            numChars <= 10 -> 6.6f
            numChars <= 20 -> 6.3f
            else -> 6.0f
          }
        } else {
          // Unlike the other tables, this one has no 20-character step: anything over 8 characters
          // gets 4.5 mm.
          when {
            numChars <= 1 -> 6.0f
            numChars <= 2 -> 5.8f
            numChars <= 3 -> 5.6f
            numChars <= 4 -> 5.4f
            numChars <= 5 -> 5.2f
            numChars <= 6 -> 5.0f
            numChars <= 7 -> 4.8f
            numChars <= 8 -> 4.6f
            else -> 4.5f
          }
        }
      }
    }
  }

  /**
   * Only small screens scale the secondary text by length, in steps of five characters. A
   * 12-character hint there gets 2.32 mm, while normal and large screens use one fixed size.
   */
  private fun translationTextSize (numChars: Int, screenSize: ScreenSize) = when (screenSize) {
    ScreenSize.SMALL -> when {
      numChars <= 5 -> 2.42f
      numChars <= 10 -> 2.37f
      numChars <= 15 -> 2.32f
      numChars <= 20 -> 2.28f
      numChars <= 25 -> 2.23f
      numChars <= 30 -> 2.19f
      else -> 2.15f
    }
    ScreenSize.NORMAL -> 2.5f
    ScreenSize.LARGE -> 3f
  }

  fun bind(word: VocabWord, screenSize: ScreenSize) {
    var sequence: CharSequence = word.translation.preferredReading
    var secondary: String = word.hint.preferredReading

    // While the question is hidden, the translation and hint text are shown instead of the
    // word itself.
    if (!question.isHidden()) {
      // The first enabled setting wins, in this order; with none enabled the sequence is empty and
      // the primary view is hidden.
      sequence = when {
        settings.furigana -> word.secondaryForm
        settings.romaji -> word.primaryForm
        settings.primaryForm -> word.pronunciation
        else -> ""
      }
    }

    if (!question.isHidden()) {
      // The pronunciation becomes secondary text only when primaryForm is on, and is left out when
      // it already fills the primary view, so the same text does not appear in both.
      secondary = if (settings.primaryForm) {
        if (sequence == word.pronunciation) "" else word.pronunciation
      } else {
        ""
      }
    }

    // Sizes come from the plain strings here, before the stacked span below can replace the
    // sequence.
    val sequenceSizeMm = sequenceTextSize(sequence.length, screenSize)
    val translationSizeMm = translationTextSize(secondary.length, screenSize)

    // With both furigana and romaji on, all forms are stacked in one span, capped at the style's
    // text size.
    if (!question.isHidden() && settings.furigana && settings.romaji) {
      val options = StackedTextSpan.Options().apply { maxSize = values.textSize }
      sequence = word.forms.toSpannableWithOptions(options)
    }

    bindings.primary.apply {
      if (sequence.isEmpty()) {
        visibility = View.GONE
      } else {
        visibility = View.VISIBLE
        text = sequence
        setTextSize(TypedValue.COMPLEX_UNIT_MM, sequenceSizeMm)
      }
    }

    bindings.secondary.apply {
      if (secondary.isEmpty()) {
        visibility = View.GONE
      } else {
        visibility = View.VISIBLE
        setTextSize(TypedValue.COMPLEX_UNIT_MM, translationSizeMm)
        text = secondary
      }
    }
  }
}
