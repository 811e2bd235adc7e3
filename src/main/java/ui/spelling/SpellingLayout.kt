/*
 * Drives a spelling quiz screen through the INITIAL, QUESTION, CORRECT, INCORRECT and GONE states,
 * placing and fading its views by animating between computed frames. setQuestion, checkAnswer and
 * resetCaret change the state and request a layout. When advance sees a state different from the
 * one at its previous call, it computes the Frame for the new state and animates every bound view
 * from the stored frame to it. appendChar and deleteLastChar edit the typed answer only while the
 * question is shown.
 */
package ui.spelling

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.animation.LinearInterpolator
import app.graphics.Easing
import app.course.VocabWord
import app.graphics.AnimatedDrawable
import java.util.Locale.ROOT
import ui.spelling.SpellingLayout.State.*

class SpellingLayout(
    private val delegate: Delegate,
    private val bindings: SpellingBindings,
    private val values: SpellingMetrics,
) {
    abstract class Delegate {
        abstract fun okIcon(): AnimatedDrawable
        abstract fun errorIcon(): AnimatedDrawable
    }

    private class Pose(var translationY: Float = 0F, var alpha: Float = 0F)

    // One snapshot of every animated view's pose. computeLayout builds one for the current state,
    // and animateLayout interpolates between two.
    private class Frame {
        val icon = Pose()
        val caret = Pose()
        val info = Pose()
        val question = Pose()
        val chips = Pose()
        val answer = Pose()
        val translation = Pose()
        val hint = Pose()
    }

    enum class State {
        INITIAL, QUESTION, CORRECT, INCORRECT, GONE
    }

    private var state = INITIAL
    // The state seen by the previous advance call; advance animates only when the current state
    // differs from it.
    private var previousState = INITIAL
    private var question = ""
    private var prefill = ""
    private var animateFirst = true
    // The frame currently applied to the views and the start point of the next animation; it is
    // replaced only when an animation reaches its end.
    private var layout = Frame()

    private class Section(
        val view: View,
        val spacing: Float,
        val frame: (Frame) -> Pose,
        val visibleOf: (State) -> Boolean,
        private val alphaOf: ((State) -> Float)? = null,
    ) {
        // Without a custom alpha, a section is opaque only in CORRECT, INCORRECT or QUESTION when
        // visible there.
        fun alphaFor(state: State): Float {
            return (alphaOf ?: { s ->
                if (s != INITIAL && s != GONE && visibleOf(s)) 1F else 0F
            })(state)
        }
    }

    // Order matters, because computeLayout stacks the sections top to bottom in this array order.
    // The input text stays visible throughout but dims to 0.13 alpha in INCORRECT.
    private val sections = arrayOf(
        Section(
            bindings.questionText,
            values.spacing,
            { it.question },
            { true },
            { if (it != GONE) 1F else 0F }
        ),
        Section(
            bindings.correctedText,
            values.spacing,
            { it.answer },
            { it == INCORRECT }
        ),
        Section(
            bindings.inputText, values.spacing,
            { it.caret },
            { true },
            { s -> when (s) { INCORRECT -> 0.13F; GONE -> 0F; else -> 1F } }
        ),
        Section(
            bindings.stateIcon,
            7 * values.spacing,
            { it.icon },
            { it != QUESTION }
        ),
        Section(
            bindings.translationText,
            values.spacing,
            { it.translation },
            { it != QUESTION }
        ),
        Section(
            bindings.hintText,
            values.spacing,
            { it.hint },
            { it != QUESTION }
        ),
    )

    // Centres the visible sections in the space above the keyboard, or in the whole root when the
    // keyboard is hidden. For example, with a 1000 px root, a 56 px minTopInset, a 300 px keyboard
    // in QUESTION and 200 px of sections, slack is 644 and topInset is 56 + 322 - 100 = 278. With
    // no visible sections the value would be 378, which clamps down to 333.3.
    private fun computeLayout(): Frame {
        val keyboardHeight = bindings.keyboard.measuredHeight

        var sectionsHeight = 0F
        for (c in sections) {
            sectionsHeight += if (c.visibleOf(state)) c.view.measuredHeight + 2 * c.spacing else 0F
        }

        val slack: Float =
            bindings.rootView.measuredHeight - values.minTopInset -
            (if (state == QUESTION) keyboardHeight else 0)
        // The divisions by 2 are to make sure the sections are centred.
        val topInset = Easing.clampFloat(
            values.minTopInset + slack / 2F - sectionsHeight / 2F,
            values.minTopInset,
            bindings.rootView.measuredHeight / 3F
        )
        var y = topInset

        val result = Frame()
        for (s in sections) {
            // Hidden sections take no space but still get the current y, so they fade in and out
            // at the spot where they would appear.
            if (s.visibleOf(state)) y += s.spacing
            s.frame(result).apply {
                translationY = y
                alpha = s.alphaFor(state)
            }
            if (s.visibleOf(state)) y += s.view.measuredHeight + s.spacing
        }
        // The keyboard sits at the bottom in QUESTION; in other states it is pushed 8 spacings
        // lower and faded out, so it slides down as it disappears.
        result.chips.apply {
            translationY = bindings.rootView.measuredHeight - keyboardHeight +
                    if (state == QUESTION) 0F else 8 * values.spacing
            alpha = if (state == QUESTION) 1F else 0F
        }
        result.info.apply {
            alpha = if (state == CORRECT || state == INCORRECT) 1F else 0F
        }

        return result
    }

    private fun applyPose(view: View, a: Pose, b: Pose, t: Float) {
        view.translationY = Easing.lerp(a.translationY, b.translationY, t)
        view.alpha = Easing.lerp(a.alpha, b.alpha, t)
    }

    private fun applyFrame(a: Frame, b: Frame, t: Float) {
        applyPose(bindings.questionText, a.question, b.question, t)
        applyPose(bindings.inputText, a.caret, b.caret, t)
        applyPose(bindings.correctedText, a.answer, b.answer, t)
        applyPose(bindings.stateIcon, a.icon, b.icon, t)
        applyPose(bindings.translationText, a.translation, b.translation, t)
        applyPose(bindings.hintText, a.hint, b.hint, t)
        applyPose(bindings.keyboard, a.chips, b.chips, t)
        applyPose(bindings.infoButton, a.info, b.info, t)
    }

    // Starts a fresh question: it restores the prefill with the caret at its end, hides the info
    // button, switches to QUESTION and requests a layout.
    private fun resetCaret() {
        bindings.inputText.apply {
            setText(prefill)
            caretPos = prefill.length
            caretEnabled = true
        }
        bindings.questionText.text = question
        bindings.infoButton.visibility = INVISIBLE
        bindings.stateIcon.setImageDrawable(delegate.okIcon())
        state = QUESTION
        bindings.rootView.requestLayout()
    }

    private fun animateLayout() {
        val to = computeLayout()
        ValueAnimator.ofFloat(0F, 1F).apply {
            addUpdateListener { anim ->
                val t = anim.animatedValue as Float
                applyFrame(layout, to, Easing.overshoot(t, 1.1F))
                // On the last frame the target becomes the stored layout. If setQuestion put the
                // screen in GONE, resetCaret then brings in the new question.
                if (t >= 1F) {
                    layout = to
                    animateFirst = false
                    if (state == GONE) resetCaret()
                }
            }
            startDelay = if (animateFirst) 100L else 0L
            // The duration includes startDelay, so the first run waits 100 ms and then lasts 400
            // ms, while later runs last 300 ms.
            duration = startDelay + 300L
            interpolator = LinearInterpolator()
            start()
        }
    }

    /** Deletes the last letter typed */
    fun deleteLastChar() {
        if (isQuestionShown()) {
            bindings.inputText.apply {
                if (text.isNotEmpty()) {
                    // Drops the last character; the emptiness check keeps the range valid.
                    setText(text.slice(0..<text.length - 1))
                    caretPos = text.length
                }
            }
        }
    }

    fun isQuestionShown() = state == QUESTION

    @SuppressLint("SetTextI18n")
    fun appendChar(chipText: String) {
        if (isQuestionShown()) {
            bindings.inputText.apply {
                setText("${text}$chipText")
                caretPos = text.length
            }
        }
    }

    fun advance() {
        val current = state
        // On the first call the GONE frame, where every view has alpha 0, becomes the starting
        // pose, so the first question animates in from invisible.
        if (current == INITIAL) {
            state = GONE
            layout = computeLayout()
            resetCaret()
        } else if (current != previousState) {
            animateLayout()
        }
        previousState = current
    }

    /** Returns true if the answer is correct, otherwise false */
    fun checkAnswer(expectedAnswer: String, word: VocabWord, ignoreCase: Boolean): Boolean {
        bindings.inputText.apply {
            val answer = text.toString()
            // && binds tighter than ||, so ignoreCase picks either a root-locale lowercase
            // comparison or an exact one. For example, "Neko" matches "neko" only when ignoreCase
            // is true.
            val gotCorrect = ignoreCase && answer.lowercase(ROOT) == expectedAnswer.lowercase(ROOT) ||
                    !ignoreCase && answer == expectedAnswer

            caretEnabled = false
            bindings.correctedText.text = if (gotCorrect) "" else expectedAnswer
            bindings.translationText.text = word.translation.preferredReading
            bindings.hintText.text = word.hint.preferredReading
            bindings.infoButton.visibility = VISIBLE
            bindings.stateIcon.setImageDrawable(if (gotCorrect) delegate.okIcon() else delegate.errorIcon())
            state = if (gotCorrect) CORRECT else INCORRECT
            bindings.rootView.requestLayout()

            return gotCorrect
        }
    }

    fun setQuestion(question: String, prefill: String) {
        this.question = question
        this.prefill = prefill
        // Before the first advance the state stays INITIAL, so advance's first branch shows the
        // question directly. Later it becomes GONE, and everything fades out before resetCaret
        // shows the new question.
        if (state != INITIAL) state = GONE
        bindings.rootView.requestLayout()
    }

}
