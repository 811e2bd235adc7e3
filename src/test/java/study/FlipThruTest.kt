/*
 * Drives the flip-through screen under Robolectric and checks the study sessions behind it. Each
 * test clears the app singletons, launches FlipThruActivity through its own launch helper with
 * settings built by toggles, and reads the current card from the FlipCardFragment in card_area.
 * The card's word comes from the fragment's wordId argument, and its visible text comes from five
 * text rows. A click on the card flips it, and the known and not-known buttons record the answer
 * in WordStore and move on to the next card. The last test builds StudySession objects directly
 * over the words of two units to check order, scores and where repeated words land.
 */
package study

import android.view.View
import android.widget.TextView
import app.course.VocabWord
import app.study.ContentPart
import app.study.Repetition
import app.study2.StudyManager
import app.study2.WordStore
import app.study3.StudyItem
import app.study3.StudySession
import app.ui.wordlist.FlipCardFragment
import ch.jalvoria.goigoi.activity.flipthru.FlipThruActivity
import ch.jalvoria.goigoi.ja_free.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppState

@RunWith(RobolectricTestRunner::class)
class FlipThruTest {
    @Before
    fun reset() = AppState.reset()

    private val unyt by lazy { loadUnyt("basics-1") }

    private fun start(settings: app.study.StudySettings) =
        open(FlipThruActivity::class.java) { FlipThruActivity.launch(it, unyt.unitId, settings) }

    private fun card(a: FlipThruActivity) = a.supportFragmentManager.findFragmentById(R.id.card_area) as FlipCardFragment
    /**
     * Looks the word up by the wordId argument of the fragment now in card_area, so it follows the
     * card after every answer or recreation.
     */
    private fun word(a: FlipThruActivity) = unyt.findWordById(card(a).requireArguments().getString("wordId")!!)!!
    private fun rows(a: FlipThruActivity) = listOf(R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5)
        .map { card(a).requireView().findViewById<TextView>(it) }
    /**
     * A row counts as shown only when it is more opaque than half and has text; seen also asserts
     * that any furigana markup in it is covered by spans.
     */
    private fun shown(a: FlipThruActivity) = rows(a).filter { it.alpha > 0.5f && it.text.isNotEmpty() }.map { seen(it.text) }
    /**
     * Text, colour and size per row, compared whole, so that turning back to the front must
     * restore the exact look and not only the words.
     */
    private fun looks(a: FlipThruActivity) = rows(a).map { listOf(it.text.toString(), it.currentTextColor, it.textSize) }
    private fun click(a: FlipThruActivity, id: Int) { a.findViewById<View>(id).performClick(); idle() }
    private fun translation(w: VocabWord) = w.translation.preferredReading
    /**
     * The full back side in row order (form with readings, pronunciation, translation, hint), with
     * empty parts dropped because empty rows are not counted as shown.
     */
    private fun back(w: VocabWord) =
        listOf(furi(w.forms.content), w.pronunciation, translation(w), w.hint.preferredReading).filter { it.isNotEmpty() }

    @Test
    fun flipAnswerRecordsAndShowsNextCardKeptOnRotation() {
        var c = start(toggles(word = true, romaji = false, kana = false))
        var a = c.get()
        assertEquals("1 of 10", a.supportActionBar!!.title)
        assertEquals("Food and drink", a.supportActionBar!!.subtitle)
        val first = word(a)
        assertEquals(listOf(first.kanji), shown(a))
        click(a, R.id.card_area)
        assertEquals(back(first), shown(a))
        // Not known counts as one wrong and no correct answer for that word.
        click(a, R.id.not_known_btn)
        val store = WordStore(ctx)
        assertEquals(listOf(0, 1), listOf(store.getFlipThruCorrect(first), store.getFlipThruWrong(first)))

        val second = word(a)
        assertNotEquals(first.id, second.id)
        assertEquals("2 of 10", a.supportActionBar!!.title)
        assertEquals(listOf(second.kanji), shown(a))
        // On a new card the known button stays invisible until the card is flipped, so each answer
        // below flips first.
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.known_btn).visibility)
        click(a, R.id.card_area)
        click(a, R.id.known_btn)
        assertEquals(listOf(1, 0), listOf(store.getFlipThruCorrect(second), store.getFlipThruWrong(second)))

        val third = word(a)
        // After recreation the position and the word must survive: still card 3 with the same
        // word.
        c = c.recreate(); a = c.get(); idle()
        assertEquals("3 of 10", a.supportActionBar!!.title)
        assertEquals(third.id, word(a).id)

        // Eight more answers cover cards 3 to 10; the tenth answer wraps the set back to card 1
        // and shows the restart message.
        repeat(8) { click(a, R.id.card_area); click(a, R.id.known_btn) }
        assertEquals("1 of 10", a.supportActionBar!!.title)
        assertTrue(showsText(a.window.decorView, a.getString(R.string.study_set_restarted)))
    }

    @Test
    fun cardSidesFollowToggles() {
        for ((settings, front) in listOf<Pair<app.study.StudySettings, (VocabWord) -> List<String>>>(
            toggles(word = true, romaji = false, kana = true) to { w -> listOf(furi(w.forms.content)) },
            toggles(word = false, romaji = true, kana = false) to { w -> listOf(w.pronunciation) },
            toggles(word = false, romaji = false, kana = false, translation = true) to
                { w -> listOf(translation(w), w.hint.preferredReading).filter { it.isNotEmpty() } },
        )) {
            val a = start(settings).get()
            val w = word(a)
            assertEquals(front(w), shown(a))
            val frontLooks = looks(a)
            click(a, R.id.card_area)
            val full = back(w)
            // With the translation on the front, the back shows that front followed by the first
            // two parts of the full back, the form and the pronunciation.
            assertEquals(if (settings.translation) front(w) + full.take(2) else full, shown(a))
            // Setting the side directly, rather than clicking, checks that the fragment can
            // restore its front after a flip.
            card(a).setSide(FlipCardFragment.Side.FRONT); idle()
            assertEquals(frontLooks, looks(a))
        }
    }

    @Test
    fun sessionOrderAndRepetition() {
        val words = loadUnyt("basics-1").snapshotWords() + loadUnyt("basics-2").snapshotWords()
        val stats = StudyManager.getInstance(ctx)
        val once = StudySession(words, Repetition.EACH_ONCE, ContentPart.WORDS, stats)
        // Walks the session, marking each item correct, until hasMore is false, so items holds
        // every item in the order served.
        val items = generateSequence(once.getCurrent()) {
            once.markCorrect()
            if (once.hasMore()) once.advance().let { once.getCurrent() } else null
        }.toList()
        assertEquals(words.toSet(), items.map { it.word }.toSet())
        assertEquals(20, items.size)
        // Each-once serves items in ascending score.
        assertEquals(items.map { it.score }.sorted(), items.map { it.score })
        assertEquals("20 of 20", once.getProgressLabel(ctx))
        // Any mark after the last item has been served throws an Error.
        assertThrows(Error::class.java) { once.markWrong() }

        // A word tested once sorts before one tested four times, on average over many draws.
        val (weak, strong) = words
        stats.markFlipThruCorrect(weak, unyt); repeat(4) { stats.markFlipThruCorrect(strong, unyt) }
        // A StudyItem score varies between draws, so 300 of them are averaged before comparing.
        fun mean(w: VocabWord) = List(300) { StudyItem(w, stats).score }.average()
        assertTrue(mean(weak) < mean(strong))

        // Repeating: a wrong word comes back after 7 to 14 others, a known one goes to the end.
        val rep = StudySession(words, Repetition.WORST_CONTINUOUSLY, ContentPart.WORDS, stats)
        // The first two items are answered wrong and right; the next 20 are skipped, so that their
        // order shows where the two answered words went.
        val wrong = rep.getCurrent().also { rep.markWrong(); rep.advance() }
        val right = rep.getCurrent().also { rep.markCorrect(); rep.advance() }
        assertEquals("1 correct, 1 wrong", rep.getProgressLabel(ctx))
        val order = List(20) { rep.getCurrent().also { rep.markSkipped(); rep.advance() } }
        assertTrue(order.indexOf(wrong) in 7..14)
        assertEquals(right, order.last())
    }
}
