/*
 * Tests spelling study on the shipped unit basics-1. start() loads the unit, keeps its words, and
 * launches SpellingActivity from a host activity with spelling settings for the chosen toggle. The
 * helpers read text, tap views and type by clicking the chip whose text is each character. asked()
 * turns the shown question into the word and the answer expected. One test checks the stored right
 * and wrong counts and that a word-dialog action leaves the answered screen usable; the other
 * checks set sizes, the chip keyboard and the restart of the set.
 */
package spelling

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.course.VocabStore
import app.course.VocabWord
import app.study.Repetition
import app.study.StudyKind
import app.study.StudySettings
import app.study2.StudyManager
import app.study2.WordStore
import ch.jalvoria.goigoi.activity.spelling.SpellingActivity
import ch.jalvoria.goigoi.ja_free.R
import com.google.android.material.chip.ChipGroup
import furigana.isAllHiragana
import furigana.isAllKatakana
import furigana.isHiragana
import furigana.isKanji
import furigana.isKatakana
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import study.showsText
import testsupport.AppState
import unyt.Screens.dialogView
import unyt.Screens.find
import unyt.Screens.waitFor

/** Spelling study on the shipped unyt basics-1, launched as UnytActivity does. */
@RunWith(RobolectricTestRunner::class)
class SpellingActivityTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Taken before the launch; asked() matches each question against these words.
     */
    private lateinit var words: List<VocabWord>
    private lateinit var a: SpellingActivity

    @Before
    fun reset() = AppState.reset()

    /** [kana]: the learner picked the kana radio button, else the romaji one. */
    private fun start(kana: Boolean) {
        val store = VocabStore.getOrCreate(ctx)
        val unyt = store.findUnit("basics-1")!!
        // Loading runs before snapshotWords, so the snapshot holds the shipped words.
        store.loadUnitIfNecessary(unyt, ctx)
        words = unyt.snapshotWords()
        // As ToggleController leaves them in spelling mode: romaji radio -> primaryForm, kana radio -> romaji.
        val settings = StudySettings().apply {
            // EACH_ONCE asks every word of the set once before the set restarts.
            studyKind = StudyKind.SPELLING; howToStudy = Repetition.EACH_ONCE; primaryForm = !kana; romaji = kana
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SpellingActivity.launch(host, "basics-1", settings)
        // Built from the intent the host started, as a real launch would deliver it.
        a = Robolectric.buildActivity(SpellingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Runs posted work so that the first question is showing.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun tap(id: Int) = a.findViewById<View>(id).performClick().also { idle() }
    private fun chips() = a.findViewById<ChipGroup>(R.id.available_chips).let { g -> (0 until g.childCount).map { g.getChildAt(it) as TextView } }
    /**
     * first() throws when no chip shows the character, which fails the test.
     */
    private fun type(s: String) = s.forEach { c -> chips().first { it.text == c.toString() }.performClick() }

    /** The word asked and the answer expected: kanji form <-> kana (or romaji) form. */
    private fun asked(kana: Boolean): Pair<VocabWord, String> {
        val q = text(R.id.question_text)
        // In kana mode the non-kanji side is the kana form, in romaji mode the pronunciation; the
        // error names the mode the question failed to match.
        val w = words.firstOrNull { q == it.kanji || q == (if (kana) it.kana else it.pronunciation) }
            ?: throw AssertionError("question '$q' is not a ${if (kana) "kana" else "romaji"} question")
        // The answer is the side not shown: a kana or romaji question expects the kanji, and a
        // kanji question expects the kana in kana mode or the romaji otherwise.
        return w to if (q != w.kanji) w.kanji else if (kana) w.kana else w.pronunciation
    }

    @Test
    fun chipsSpellRightAndWrongAnswersThatAreStored() {
        start(kana = true)
        val (w1, answer1) = asked(true)
        // The input may already show the start of the answer; only the rest is typed, e.g. with
        // one character of a three-character answer shown, rest holds the other two.
        val rest = answer1.drop(text(R.id.input_text).length)
        // Typing one character and deleting it checks that backspace removes exactly that
        // character before the full rest is typed.
        type(rest.take(1))
        tap(R.id.backspace_btn)
        type(rest)
        assertEquals(answer1, text(R.id.input_text))
        tap(R.id.ok_btn)
        // The right answer is stored: WordStore reads one correct spelling for the word.
        val stats = WordStore(ctx)
        assertEquals(1, stats.getSpellingCorrect(w1))
        val next = a.findViewById<View>(R.id.next_btn)
        assertEquals(View.VISIBLE, next.visibility)
        // A word-dialog action leaves the answered screen as it was: Next still leads on.
        tap(R.id.info_btn)
        // The action is found in the dialog tagged WordDialog by its visible label.
        find(dialogView(a, "WordDialog"), "Fake good statistics")!!.performClick()
        // The fake answers are applied in the background, so the test waits until the word's total
        // reaches 8.
        waitFor { StudyManager.getInstance(ctx).getTotalAnswers(w1) == 8 }
        // The short sleep and the looper run let the completion callback reach the screen before
        // Next is checked.
        Thread.sleep(100)
        idle()
        assertEquals(View.VISIBLE, next.visibility)

        next.performClick()
        idle()
        // Kana mode has 7 words in this unit, so the second question reads "2 of 7".
        assertEquals("2 of 7", a.supportActionBar!!.title)
        val (w2, answer2) = asked(true)
        assertTrue(w2 != w1)
        // Tapping OK without typing the rest counts as wrong: the expected answer appears as the
        // correction, and only the wrong count rises.
        tap(R.id.ok_btn)
        assertEquals(answer2, text(R.id.corrected_text))
        assertEquals(1, stats.getSpellingWrong(w2))
        assertEquals(0, stats.getSpellingCorrect(w2))
    }

    /**
     * Kana mode takes only words whose kanji and kana forms differ, romaji mode every word; each
     * word asks its answer in the form of the mode, on ten distinct chips of the answer's script;
     * the info button opens the word dialog; after the last word the set restarts with a snackbar.
     */
    @Test
    fun setAnswerModeAndKeyboardFollowTheChosenToggle() {
        for (kana in listOf(true, false)) {
            // @Before runs once per test, but the loop starts twice, so state is reset by hand
            // each round.
            reset()
            start(kana)
            // Kana mode keeps only the 7 words whose kanji and kana differ; romaji mode takes all
            // 10.
            val size = if (kana) 7 else 10
            assertEquals("1 of $size", a.supportActionBar!!.title)
            val seen = mutableSetOf<VocabWord>()
            repeat(size) {
                val (w, answer) = asked(kana)
                seen.add(w)
                // single() fails if a chip shows more than one character.
                val keys = chips().map { it.text.single() }
                assertEquals(keys.toString(), 10, keys.toSet().size)
                assertTrue(keys.containsAll(answer.toList()))
                // The allowed script follows the answer: hiragana or katakana only, lowercase
                // letters for romaji, and for a kanji answer kanji, hiragana or any character of
                // the answer itself.
                val script: (Char) -> Boolean = when {
                    isAllHiragana(answer) -> ::isHiragana
                    isAllKatakana(answer) -> ::isKatakana
                    answer == w.pronunciation -> { c -> c in 'a'..'z' }
                    else -> { c -> isKanji(c) || isHiragana(c) || c in answer }
                }
                assertTrue("$answer: $keys", keys.all(script))
                tap(R.id.ok_btn)
                assertEquals(answer, text(R.id.corrected_text))
                // Only the first word opens the dialog, which is enough to show the info button
                // works.
                if (it == 0) {
                    tap(R.id.info_btn)
                    assertTrue(a.supportFragmentManager.fragments.any { f -> f is worddialog.WordDialog })
                }
                tap(R.id.next_btn)
            }
            // Each eligible word was asked once, no more and no less.
            assertEquals(words.filter { !kana || it.kanji != it.kana }.toSet(), seen)
            // After the last Next the count is back at the first word, and the snackbar shows the
            // restart text.
            assertEquals("1 of $size", a.supportActionBar!!.title)
            assertTrue(showsText(a.window.decorView, ctx.getString(R.string.study_set_restarted)))
        }
    }
}
