/*
 * Drives the multiple-choice challenge on basics-1 through its four answer views. start() opens
 * ChallengeActivity with the word and kana toggles and a time limit. asked() works out from the
 * question text which word is asked and which shown choice holds its other side, so a test can tap
 * a right or wrong choice on purpose. counts() reads the word's challenge stats back from
 * WordStore. The tests cover first taps, colours and rotation, the timer, and the choice set from
 * pickNearest.
 */
package study

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import app.hint.HintStyle
import app.hint.HintViews
import app.study2.WordStore
import ch.jalvoria.goigoi.activity.challenge.ChallengeActivity
import ch.jalvoria.goigoi.ja_free.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppState

@RunWith(RobolectricTestRunner::class)
class ChallengeTest {
    @Before
    fun reset() = AppState.reset()

    /**
     * Lazy, so the unit is loaded on first use inside a test, which comes after reset() has run.
     */
    private val unyt by lazy { loadUnyt("basics-1") }
    private val answers = listOf(R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4)

    private fun start(timeLimit: Int) = open(ChallengeActivity::class.java) {
        ChallengeActivity.start(it, unyt.unitId, toggles(word = true, romaji = false, kana = true).apply { this.timeLimit = timeLimit })
    }

    private fun choice(a: ChallengeActivity, i: Int) = a.findViewById<View>(answers[i]).findViewById<TextView>(R.id.primary_text)
    /**
     * Only views on screen count, so the list shrinks when fewer choices are shown.
     */
    private fun choices(a: ChallengeActivity) = answers.indices.filter { a.findViewById<View>(answers[it]).isShown }.map { seen(choice(a, it).text) }
    private fun question(a: ChallengeActivity) = seen(a.findViewById<TextView>(R.id.question_primary).text)
    private fun tap(a: ChallengeActivity, i: Int) = a.findViewById<View>(answers[i]).performClick()
    private fun next(a: ChallengeActivity) { a.findViewById<View>(R.id.continue_btn).performClick(); idle() }
    private fun answered(a: ChallengeActivity) = a.findViewById<View>(R.id.continue_btn).visibility == View.VISIBLE
    private fun counts(w: app.course.VocabWord) = WordStore(ctx).let { listOf(it.getChallengeCorrect(w), it.getChallengeWrong(w)) }

    /** The asked word, found from the question text (a word or its translation), and the index of the choice showing its other side. */
    private fun asked(a: ChallengeActivity): Pair<app.course.VocabWord, Int> {
        val q = question(a)
        // single() fails if no word, or more than one, matches the question.
        val w = unyt.snapshotWords().single { furi(it.forms.content) == q || it.translation.preferredReading == q }
        // If the question shows the word's forms, its translation is the right choice, and the
        // other way round.
        val other = if (q == furi(w.forms.content)) w.translation.preferredReading else furi(w.forms.content)
        return w to choices(a).indexOf(other)
    }

    @Test
    fun tapsRecordRightAndWrongAndSurviveRotation() {
        var c = start(0)
        var a = c.get()
        assertEquals("1 of 10", a.supportActionBar!!.title)
        assertEquals("Food and drink", a.supportActionBar!!.subtitle)
        assertEquals(HintViews.defaultLimit, choices(a).size)
        val (first, right) = asked(a)
        // A negative index would mean that the right answer is missing from the choices.
        assertTrue(right >= 0)
        tap(a, right)
        // The next view round, e.g. right 3 gives wrong 0.
        val wrong = (right + 1) % 4
        tap(a, wrong)
        // Only the first tap is recorded: the later wrong tap leaves the counts at one right and
        // none wrong.
        assertEquals(listOf(1, 0), counts(first))
        val style = HintStyle(a)
        // Once answered, the right choice keeps the primary colour while the other tapped one is
        // faint.
        assertEquals(style.primaryTextColour, choice(a, right).currentTextColor)
        assertEquals(style.faintTextColour, choice(a, wrong).currentTextColor)

        val shown = question(a) to choices(a)
        // Recreating the activity stands in for a rotation; the question, choice order and
        // answered state must survive it.
        c = c.recreate(); a = c.get(); idle()
        assertEquals(shown, question(a) to choices(a))
        assertTrue(answered(a))
        assertEquals(style.primaryTextColour, choice(a, right).currentTextColor)

        next(a)
        assertEquals("2 of 10", a.supportActionBar!!.title)
        val (second, right2) = asked(a)
        tap(a, (right2 + 1) % 4)
        assertEquals(listOf(0, 1), counts(second))
        assertEquals(listOf(1, 0), counts(first))
        // A wrong first tap is recorded as wrong, and that choice shows the secondary colour.
        assertEquals(style.secondaryTextColour, choice(a, (right2 + 1) % 4).currentTextColor)

        // Eight more questions, tapping the first choice whatever it is, bring the set to question
        // 10; the next Continue wraps to "1 of 10".
        repeat(8) { next(a); tap(a, 0) }
        next(a)
        assertEquals("1 of 10", a.supportActionBar!!.title)
        assertTrue(showsText(a.window.decorView, a.getString(R.string.study_set_restarted)))
    }

    @Test
    fun timeoutCountsWrongOnceAndContinueRestartsTimer() {
        // Robolectric runs the timer's animator to its end, moving the clock, whenever the looper runs.
        val a = start(5).get()
        val (first, right) = asked(a)
        // With a 5-second limit the time has already run out here, so the question counts once as
        // wrong.
        assertTrue(answered(a))
        assertEquals(listOf(0, 1), counts(first))
        idle()
        // A tap after the timeout changes nothing.
        tap(a, right)
        assertEquals(listOf(0, 1), counts(first))

        // Continue must start a fresh timer; running the looper moves the clock by about 5 s,
        // checked to within 0.1 s.
        val t0 = SystemClock.uptimeMillis()
        a.findViewById<View>(R.id.continue_btn).performClick()
        val second = asked(a).first
        assertFalse(answered(a))
        idle()
        assertEquals(5.0, (SystemClock.uptimeMillis() - t0) / 1000.0, 0.1)
        assertTrue(answered(a))
        assertEquals(listOf(0, 1), counts(second))
    }

    @Test
    fun choicesHoldTheWordAtRandomPlaces() {
        // Any word of the unit works as the pivot.
        val pivot = unyt.snapshotWords()[3]
        val picks = List(40) { unyt.pickNearest(pivot, HintViews.defaultLimit).toList() }
        // Every pick must hold defaultLimit distinct words, the pivot among them.
        picks.forEach { assertEquals(HintViews.defaultLimit, it.toSet().size); assertTrue(pivot in it) }
        // Across 40 picks the pivot must appear in more than one position.
        assertTrue(picks.map { it.indexOf(pivot) }.toSet().size > 1)
    }
}
