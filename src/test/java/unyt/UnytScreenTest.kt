package unyt

import android.view.View
import android.widget.CompoundButton
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.course.VocabStore
import app.study.ContentPart
import app.study.Preferences
import app.study.StudyKind
import app.study2.StudyManager
import ch.jalvoria.goigoi.activity.challenge.ChallengeActivity
import ch.jalvoria.goigoi.activity.edit_word.EditWordActivity
import ch.jalvoria.goigoi.activity.flipthru.FlipThruActivity
import ch.jalvoria.goigoi.activity.spelling.SpellingActivity
import ch.jalvoria.goigoi.activity.unyt.UnytActivity
import ch.jalvoria.goigoi.ja_free.R
import item.model.HeaderAdapter
import item.model.WordListItem.WordListItemMode
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import unyt.Screens.ctx
import unyt.Screens.dialogView
import unyt.Screens.find
import unyt.Screens.idle
import unyt.Screens.openUnyt
import unyt.Screens.texts
import unyt.Screens.waitFor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UnytScreenTest {
    /**
     * Resets the shared app state before each test, so stored study choices and vocabulary changes
     * from one test cannot carry over into the next.
     */
    @Before fun reset() = AppState.reset()

    /**
     * Opens the word list tab of the pager and returns its list with child rows laid out, so tests
     * can read and click rows through getChildAt.
     */
    private fun words(a: UnytActivity): RecyclerView {
        // Page 1 is the word list; idle() lets the pager build that page before the list is looked
        // up.
        a.findViewById<ViewPager2>(R.id.pager).currentItem = 1
        idle()
        // Robolectric does no real layout pass, so the list is measured and laid out by hand on a
        // 1080 by 4000 area; otherwise it would have no child views to read or click.
        return a.findViewById<RecyclerView>(R.id.words_list).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
    }

    /**
     * The view type is inferred from the call site, e.g. a.v<Spinner>(id).
     */
    private fun <T : View> UnytActivity.v(id: Int) = findViewById<T>(id)

    /** What UnytActivity will start with and what the study tab shows ("-" for a hidden control). */
    private fun shown(a: UnytActivity) = with(a.settings) { "$studyKind $howToStudy $whichPart $timeLimit $furigana $primaryForm $romaji $translation " } +
        listOf(R.id.show_primary_form_cb, R.id.show_romaji_cb, R.id.show_furigana_cb, R.id.show_translation_and_hint_cb,
            R.id.how_to_study_spinner, R.id.which_part_spinner, R.id.time_limit_spinner)
            .map { a.v<View>(it).let { v -> if (!v.isShown) "-" else if (v is CompoundButton) v.isChecked else (v as Spinner).selectedItemPosition } }

    /**
     * Checks that the tabs and start button stay disabled while the unit loads, and that its ten
     * words exist only once loading is done.
     */
    @Test fun loadingRunsToReadyBeforeTabsAndStartAreEnabled() {
        val a = Screens.buildUnyt(Screens.launched { UnytActivity.launch(it, "basics-1") })
        val unyt = VocabStore.getOrCreate(ctx).findUnit("basics-1")!!
        assertFalse(a.v<View>(R.id.tabs).isEnabled || a.v<View>(R.id.fab).isEnabled)
        assertEquals(0, unyt.countWords())
        // Loading finishes asynchronously: enabling the start button marks the end, so the other
        // checks only hold after this wait.
        waitFor { a.v<View>(R.id.fab).isEnabled }
        assertTrue(a.v<View>(R.id.tabs).isEnabled)
        assertEquals(10, unyt.countWords())
        assertEquals("Food and drink", a.supportActionBar!!.title)
    }

    /**
     * Each reopen of a unit builds a new activity, so equal shown() strings prove the choices were
     * stored and read back rather than kept in memory.
     */
    @Test fun studyChoicesAreStoredAndShownAgainOnReopen() {
        // basics-1 has phrases but no sentences: its part spinner offers words and phrases.
        val p = openUnyt("basics-1")
        assertTrue(p.v<View>(R.id.which_part_spinner).isShown)
        // Spinner positions depend on the parts a unit offers: position 1 here gives PHRASES,
        // while on basics-2 the same position gives SENTENCES.
        p.v<Spinner>(R.id.which_part_spinner).setSelection(1)
        idle()
        assertEquals(ContentPart.PHRASES, p.settings.whichPart)
        // basics-2's index sets romaji, kana and sentences, so every control is offered.
        val a = openUnyt("basics-2")
        a.v<Spinner>(R.id.how_to_study_spinner).setSelection(1)
        a.v<Spinner>(R.id.which_part_spinner).setSelection(1)
        idle()
        a.v<View>(R.id.show_romaji_cb).performClick()
        a.v<View>(R.id.show_furigana_cb).performClick()
        // The first part holds the stored settings; the list gives the seven controls in the order
        // listed in shown(), with "-" for the time limit spinner, which is hidden outside
        // challenge mode.
        assertEquals("FLIP_THROUGH EACH_ONCE SENTENCES 10 true false false false [true, false, false, false, 1, 1, -]", shown(a))
        val b = openUnyt("basics-2")
        assertEquals(shown(a), shown(b))

        b.v<View>(R.id.challenge_kind).performClick()
        b.v<Spinner>(R.id.time_limit_spinner).setSelection(2)
        idle()
        // Switching to challenge hides the translation checkbox and both spinners for method and
        // part, and shows the time limit spinner; the stored method and part become
        // WORST_CONTINUOUSLY and WORDS.
        assertEquals("CHALLENGE WORST_CONTINUOUSLY WORDS 5 true false false false [true, false, false, -, -, -, 2]", shown(b))
        assertEquals(shown(b), shown(openUnyt("basics-2")))
    }

    /**
     * Spelling is stored as the preferred kind, but a unit that cannot offer it opens in
     * FLIP_THROUGH without overwriting that preference.
     */
    @Test fun spellingIsOfferedOnlyByBuiltinUnytsWithKana() {
        Preferences.getInstance(ctx).kind = StudyKind.SPELLING
        val vocab = VocabStore.getOrCreate(ctx)
        vocab.findUnit("basics-1")!!.setKana(false)
        vocab.addUnit(vocab.defaultTopic, "u-mine", VocabStore.UnitKind.CUSTOM).setKana(true)
        // basics-1 has its kana cleared and u-mine is a custom unit, so only basics-2 offers
        // spelling even though u-mine has kana set.
        for ((id, offered) in listOf("basics-1" to false, "u-mine" to false, "basics-2" to true)) {
            val a = openUnyt(id)
            assertEquals(id, offered, a.v<View>(R.id.spelling_kind).visibility == View.VISIBLE)
            assertEquals(id, if (offered) StudyKind.SPELLING else StudyKind.FLIP_THROUGH, a.settings.studyKind)
        }
        assertEquals(StudyKind.SPELLING, Preferences.getInstance(ctx).kind)
    }

    @Test fun wordRowOpensWordDialogWhoseFakeStatsUpdateTheRow() {
        Preferences.getInstance(ctx).wordListItemMode = WordListItemMode.SHOW_TRANSLATION
        val a = openUnyt("basics-1")
        val list = words(a)
        assertEquals(10, list.adapter!!.itemCount)
        // In SHOW_TRANSLATION mode a row shows the plain form and its translation, while the
        // dialog below keeps the bracketed reading markup.
        assertEquals(listOf("食べる", "to eat"), texts(list.getChildAt(0)))
        list.getChildAt(0).performClick()
        idle()
        val dialog = dialogView(a, "WordDialog")
        assertEquals(listOf("【食：た】べる", "taberu", "to eat", "Hint", "Ichidan (ru) verb; polite form 食べます", "Phrases",
            "ご【飯：はん】を【食：た】べる", "to eat a meal", "Actions", "Reset statistics", "Fake good statistics",
            "Fake average statistics", "Fake poor statistics"), texts(dialog))

        // The current row item is kept so that a newly built item, compared by identity, shows the
        // row was refreshed after the fake statistics were applied.
        val row = (list.adapter as HeaderAdapter).items[0]
        find(dialog, "Fake good statistics")!!.performClick()
        waitFor { (list.adapter as HeaderAdapter).items[0] !== row }
        val word = VocabStore.getOrCreate(ctx).findWord("basics-1-w01")!!
        // Fake good statistics record eight answers for the word and give it a strength above
        // zero.
        assertEquals(8, StudyManager.getInstance(ctx).getTotalAnswers(word))
        assertTrue(StudyManager.getInstance(ctx).getWordStrength(word) > 0f)
    }

    @Test fun customUnytAddsEditsAndDeletesWordsButHasTooFewToStudy() {
        val vocab = VocabStore.getOrCreate(ctx)
        val unyt = vocab.addUnit(vocab.defaultTopic, "u-mine", VocabStore.UnitKind.CUSTOM).apply { names.setEn("Mine"); studyLang = "ja" }
        vocab.addWord(unyt, "w-1", VocabStore.UnitKind.CUSTOM).apply { forms.content = "【猫：ねこ】"; pronunciation = "neko" }
        val a = openUnyt("u-mine")
        // This custom unit opens on the word list tab (page 1).
        assertEquals(1, a.v<ViewPager2>(R.id.pager).currentItem)
        val list = words(a)
        assertEquals(listOf("猫", "neko", "Add word"), texts(list))

        find(list, "Add word")!!.performClick()
        // nextStartedActivity takes the most recently started intent off the queue. Adding a word
        // passes only the unit id, while Edit also passes the word id.
        val add = shadowOf(a).nextStartedActivity
        assertEquals(EditWordActivity::class.java.name, add.component!!.className)
        assertEquals("u-mine", add.getStringExtra("ch.example.goigoi.ja_free.unytId"))
        assertNull(add.getStringExtra("ch.example.goigoi.ja_free.wordId"))

        list.getChildAt(0).performClick(); idle()
        find(dialogView(a, "WordDialog"), "Edit")!!.performClick(); idle()
        assertEquals("w-1", shadowOf(a).nextStartedActivity.getStringExtra("ch.example.goigoi.ja_free.wordId"))

        a.v<ViewPager2>(R.id.pager).currentItem = 0; idle()
        a.v<View>(R.id.fab).performClick(); idle()
        // With a single word, the start button shows this message instead of starting a study
        // screen.
        assertNotNull(find(a.window.decorView, "This unit has too few words to study."))
        assertNull(shadowOf(a).nextStartedActivity)

        list.getChildAt(0).performClick(); idle()
        find(dialogView(a, "WordDialog"), "Delete")!!.performClick(); idle()
        assertEquals(listOf("Add word"), texts(words(a)))
        // After the only word is deleted, the list holds just the add row and the user vocabulary
        // file is written out empty.
        assertEquals("", File(ctx.filesDir, "user-vocab.csv").readText())
    }

    @Test fun startButtonOpensTheChosenStudyWithTheChosenSettings() {
        val a = openUnyt("basics-2")
        // Each kind button is clicked in turn before start, so started holds the flip-through,
        // spelling and challenge intents at indexes 0, 1 and 2.
        val started = listOf(R.id.flipthru_kind to FlipThruActivity::class, R.id.spelling_kind to SpellingActivity::class,
                R.id.challenge_kind to ChallengeActivity::class).map { (kind, screen) ->
            a.v<View>(kind).performClick()
            if (kind == R.id.challenge_kind) { a.v<Spinner>(R.id.time_limit_spinner).setSelection(0); idle() }
            a.v<View>(R.id.fab).performClick()
            shadowOf(a).nextStartedActivity.also { assertEquals(screen.java.name, it.component!!.className) }
        }
        assertEquals("basics-2", started[1].getStringExtra("ch.jalvoria.goigoi.ja_free.unytId"))
        // Time limit spinner position 0 is passed on as a time limit of 2.
        assertEquals(2, started[2].getIntExtra("ch.example.goigoi.ja_free.timeLimit", 0))
    }
}
