package app.hint

import android.os.Bundle
import app.course.VocabUnit
import app.course.VocabWord
import app.study.StudySettings
import app.util.ScreenSize
import kotlin.random.Random

/**
 * One challenge question: the word asked, its answer choices, the direction it is asked in and
 * whether it has been answered or has timed out.
 */
class Question {
  var choices: List<VocabWord> = listOf(); private set
  var correctAnswerIndex = -1; private set
  // The index of the choice tapped; null while waiting and after a timeout.
  var answerIndex: Int? = null; private set
  private var timedOut = false
  private var hidden = false

  /**
   * Sets up the question for word, with the word and HintViews.defaultLimit - 1 other words of the
   * unyt as choices. A state saved for the same word brings back its choices, direction and
   * answer, so a rotation keeps the question as it was.
   */
  fun reset(
    unyt: VocabUnit,
    word: VocabWord,
    @Suppress("UNUSED_PARAMETER") settings: StudySettings,
    @Suppress("UNUSED_PARAMETER") screenSize: ScreenSize,
    state: Bundle? = null
  ) {
    // A saved id that the unyt no longer has maps to null.
    val saved = state?.getStringArray(STATE_CHOICES)?.map { unyt.findWordById(it) }

    // The saved state is restored only for the same word and when every saved choice still exists;
    // otherwise a fresh question is built.
    if (state != null && saved != null && state.getString(STATE_WORD_ID) == word.id && saved.all { it != null }) {
      choices = saved.filterNotNull()
      hidden = state.getBoolean(STATE_HIDDEN)
      // -1 is saved for no answer and is read back as null.
      answerIndex = state.getInt(STATE_ANSWER, -1).takeIf { it >= 0 }
      timedOut = state.getBoolean(STATE_TIMED_OUT)
    } else {
      choices = unyt.pickNearest(word, HintViews.defaultLimit).toList()
      // Like the spelling screen's swapped forms, the direction is a coin flip.
      hidden = Random.nextBoolean()
      answerIndex = null
      timedOut = false
    }

    // Stays -1 when the word is not among the choices.
    correctAnswerIndex = choices.indexOf(word)
  }

  /**
   * True when the question shows the word's translation and the choices show the Japanese words.
   */
  fun isHidden() = hidden

  /**
   * Both a tap and a timeout end the wait.
   */
  fun isWaitingForAnswer() = answerIndex == null && !timedOut

  fun registerAnswer(answer: Int) {
    answerIndex = answer
  }

  fun registerTimeout() {
    timedOut = true
  }

  fun saveState(state: Bundle) {
    state.putStringArray(STATE_CHOICES, choices.map { it.id }.toTypedArray())
    // The asked word is saved as the choice at correctAnswerIndex, and as null when it is not
    // among them.
    state.putString(STATE_WORD_ID, choices.getOrNull(correctAnswerIndex)?.id)
    state.putBoolean(STATE_HIDDEN, hidden)
    state.putInt(STATE_ANSWER, answerIndex ?: -1)
    state.putBoolean(STATE_TIMED_OUT, timedOut)
  }

  companion object {
    private const val STATE_CHOICES = "Question.choices"
    private const val STATE_WORD_ID = "Question.wordId"
    private const val STATE_HIDDEN = "Question.hidden"
    private const val STATE_ANSWER = "Question.answer"
    private const val STATE_TIMED_OUT = "Question.timedOut"
  }
}
