/*
 * Runs a spelling drill for one vocabulary unit, where each round shows one written form of a word
 * and the learner rebuilds another form by tapping character chips. onCreate loads the unit,
 * builds a filtered StudySession, restores any saved progress and calls setUpQuestion, which picks
 * the question and answer forms, the AnswerMode and the chips. Chip and backspace taps go to the
 * SpellingLayout. OK grades the typed text, records the result in StudyManager and the session,
 * then reveals Next. Next advances the session, or rebuilds it once exhausted, and sets up a new
 * question; question, answer and mode are shared state that only setUpQuestion writes.
 */
package ch.jalvoria.goigoi.activity.spelling

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ch.jalvoria.goigoi.ja_free.R
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import course.KanjiIndex
import app.course.VocabStore
import app.course.VocabUnit
import app.course.VocabWord
import worddialog.WordDialog
import app.ui.icon.EmptyIconDrawable
import app.ui.icon.TimerIconDrawable
import furigana.KanaData
import furigana.isAllHiragana
import furigana.isAllKatakana
import kotlin.random.Random
import app.study2.StudyManager
import app.study3.StudySession
import ui.spelling.ChipRow
import ui.spelling.SpellingBindings
import ui.spelling.SpellingLayout
import ui.spelling.SpellingMetrics
import app.study.Repetition
import app.study.StudySettings
import util.RomajiDistractors
import app.util.ThemeResolver
import app.util.ToolbarStyler

class SpellingActivity: AppCompatActivity() {
    /**
     * Supplies the SpellingLayout with its two status icons; each drawable is created once per
     * provider and the same instance is returned on every call.
     */
    private class DictionaryProvider(ctx: Context): SpellingLayout.Delegate() {
        private val okDrawable = EmptyIconDrawable(ctx)
        private val errorDrawable = TimerIconDrawable(ctx)

        override fun okIcon() = okDrawable
        override fun errorIcon() = errorDrawable
    }

    /**
     * Connects the ChipRow keyboard to the SpellingLayout: chip and backspace taps edit the typed
     * text, and OK grades it.
     */
    private inner class KeyboardCallbacks: ChipRow.Callback() {
        override fun createChip(): Chip {
            return Chip(this@SpellingActivity)
        }

        override fun onChipSelected(key: String) {
            choreo.appendChar(key)
        }

        override fun onBackspace() {
            choreo.deleteLastChar()
        }

        /**
         * Does nothing unless choreo reports the question as shown. The typed text is checked
         * against the answer field, with the third argument true only in ROMAJI mode. The result
         * is recorded both in StudyManager for this unit and in the session before the progress
         * title is refreshed.
         */
        override fun onOk() {
            if (choreo.isQuestionShown()) {
                val ctx = applicationContext
                val store = StudyManager.getInstance(ctx)
                val correct = choreo.checkAnswer(answer, studySet.getCurrent().word, mode == AnswerMode.ROMAJI)

                if (correct) {
                    store.markSpellingCorrect(studySet.getCurrent().word, unyt)
                    studySet.markCorrect()
                } else {
                    store.markSpellingWrong(studySet.getCurrent().word, unyt)
                    studySet.markWrong()
                }

                supportActionBar?.title = studySet.getProgressLabel(ctx)
                // Shown once answered; tapping it calls restartStudySet().
                bindings.nextButton.show()
            }
        }
    }

    companion object {
        /**
         * Packs the unit id and study settings as extras; Repetition travels as its ordinal, so
         * onCreate maps it back through the same enum order.
         */
        fun launch(fromActivity: Activity, unytId: String, settings: StudySettings) {
            val intent = Intent(fromActivity, SpellingActivity::class.java)
            intent.putExtra("ch.jalvoria.goigoi.ja_free.unytId", unytId)
            intent.putExtra("ch.jalvoria.goigoi.ja_free.howToStudy", settings.howToStudy.ordinal)
            intent.putExtra("ch.jalvoria.goigoi.ja_free.studyRomaji", settings.primaryForm) // the romaji radio button (see ToggleController)
            intent.putExtra("ch.jalvoria.goigoi.ja_free.studyFurigana", settings.furigana)
            fromActivity.startActivity(intent)
        }
    }

    /**
     * Script of the expected answer; setUpQuestion picks it and addDistractors uses it to choose
     * where extra chips come from.
     */
    private enum class AnswerMode {
        KANJI,
        HIRAGANA,
        KATAKANA,
        ROMAJI,
    }

    private lateinit var kanjiIndex: KanjiIndex
    private lateinit var unyt: VocabUnit
    private lateinit var studySet: StudySession
    private lateinit var bindings: SpellingBindings
    private lateinit var values: SpellingMetrics
    private lateinit var choreo: SpellingLayout
    private lateinit var keyboard: ChipRow
    /**
     * True when the round runs in reverse, asking from secondaryForm; saved across recreation
     * under "SpellingActivity.swapForms".
     */
    private var swapForms = false

    private val settings = StudySettings()
    /**
     * question, answer and mode describe the current word and are rewritten by every setUpQuestion
     * call; onOk reads answer and mode when grading.
     */
    private var question = ""
    private var answer = ""
    private var mode = AnswerMode.KANJI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeResolver.applyTheme(this)
        setContentView(R.layout.spelling_activity)

        val ctx = applicationContext
        bindings = SpellingBindings(this)
        values = SpellingMetrics(this)
        kanjiIndex = KanjiIndex.getInstance(ctx)
        val store = VocabStore.getOrCreate(ctx)
        val unytId = intent.getStringExtra("ch.jalvoria.goigoi.ja_free.unytId")
        // A missing extra falls back to ordinal 0; an ordinal outside Repetition's range throws
        // here.
        settings.howToStudy = Repetition.values()[intent.getIntExtra("ch.jalvoria.goigoi.ja_free.howToStudy", 0)]
        settings.romaji = intent.getBooleanExtra("ch.jalvoria.goigoi.ja_free.studyRomaji", false)
        settings.furigana = intent.getBooleanExtra("ch.jalvoria.goigoi.ja_free.studyFurigana", false)

        // The unit must exist in the store; a missing or unknown id throws at this line.
        unyt = store.findUnit(unytId)!!
        studySet = unyt.buildFiltered(settings, ctx, ::canSeeWord)

        // Session state is restored before setUpQuestion runs, so the question is built for the
        // restored current word.
        if (savedInstanceState != null) {
            studySet.restoreState(savedInstanceState)
        }

        val toolbar = bindings.toolbar
        ToolbarStyler.applySubtitleColour(toolbar, ctx)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(true)
            it.subtitle = unyt.names.preferredReading
            it.title = studySet.getProgressLabel(ctx)
        }

        choreo = SpellingLayout(DictionaryProvider(ctx), bindings, values)
        keyboard = ChipRow(KeyboardCallbacks(), bindings, values)

        bindings.infoButton.setOnClickListener { onDialogButtonClick(this, it) }
        bindings.nextButton.setOnClickListener { onRestartButtonClick(this, it) }
        // The listener stays registered, so choreo.advance() runs on every global layout pass, not
        // only the first.
        bindings.rootView.viewTreeObserver.addOnGlobalLayoutListener { onLayoutReady(this) }
        setUpQuestion(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        studySet.saveState(outState)
        outState.putBoolean("SpellingActivity.swapForms", swapForms) // restored in setUpQuestion()
    }

    private fun onDialogButtonClick(@Suppress("UNUSED_PARAMETER") activity: SpellingActivity, @Suppress("UNUSED_PARAMETER") v: View) {
        showWordDialog()
    }

    private fun onRestartButtonClick(@Suppress("UNUSED_PARAMETER") activity: SpellingActivity, @Suppress("UNUSED_PARAMETER") v: View) {
        restartStudySet()
    }

    private fun onLayoutReady(@Suppress("UNUSED_PARAMETER") activity: SpellingActivity) {
        choreo.advance()
    }

    private fun showWordDialog() {
        // The Next button keeps its state: shown once answered, hidden while the question waits.
        val word = studySet.getCurrent().word
        WordDialog.show(unyt, word, supportFragmentManager) { }
    }

    /**
     * When the session has no more words it is rebuilt from the unit with the same settings and
     * filter, and a snackbar reports the restart. In both cases the question is set up with a null
     * bundle, so swapForms is chosen afresh, and Next is hidden until the next answer.
     */
    private fun restartStudySet() {
        val ctx = applicationContext

        if (studySet.hasMore()) {
            studySet.advance()
        } else {
            studySet = unyt.buildFiltered(settings, ctx, ::canSeeWord)
            Snackbar.make(bindings.nextButton, R.string.study_set_restarted, Snackbar.LENGTH_SHORT).show()
        }

        setUpQuestion(null)
        supportActionBar?.title = studySet.getProgressLabel(ctx)
        bindings.nextButton.hide()
    }

    private fun setUpQuestion(savedInstanceState: Bundle?) {
        // A saved direction is reused only when onCreate passes a bundle that holds the key;
        // otherwise each direction has a 50% chance.
        swapForms = when {
            savedInstanceState?.containsKey("SpellingActivity.swapForms") == true -> savedInstanceState.getBoolean("SpellingActivity.swapForms")
            else -> Random.nextFloat() >= 0.5f
        }

        val word = studySet.getCurrent().word

        // Reverse direction: secondaryForm is shown, and the learner writes the pronunciation in
        // romaji or writes primaryForm; a primaryForm that is not all hiragana is treated as
        // KATAKANA here.
        if (swapForms) {
            question = word.secondaryForm

            if (settings.romaji) {
                answer = word.pronunciation
                mode = AnswerMode.ROMAJI
            } else {
                answer = word.primaryForm
                mode = when {
                    isAllHiragana(word.primaryForm) -> AnswerMode.HIRAGANA
                    else -> AnswerMode.KATAKANA
                }
            }
        } else {
            // Forward direction: the learner writes secondaryForm, and its script decides the
            // mode, so "ねこ" gives HIRAGANA while a string mixing kanji and kana falls to KANJI.
            answer = word.secondaryForm
            mode = when {
                isAllHiragana(word.secondaryForm) -> AnswerMode.HIRAGANA
                isAllKatakana(word.secondaryForm) -> AnswerMode.KATAKANA
                else -> AnswerMode.KANJI
            }
            question = if (settings.romaji) {
                word.pronunciation
            } else {
                word.primaryForm
            }
        }

        // Chips are the distinct characters of the answer, so a repeated character gets only one
        // chip. mode must already be set here because addDistractors reads it.
        val choice = mutableSetOf<Char>()
        choice.addAll(answer.toCharArray().toTypedArray())
        addDistractors(choice, word.primaryForm)
        val choiceStrings = choice.map { it.toString() }.toTypedArray()
        // Shuffled so that the chip order does not spell out the answer.
        choiceStrings.shuffle()
        keyboard.showChips(choiceStrings)

        // Count the leading characters that question and answer have in common.
        val length = minOf(question.length, answer.length)
        // Example: question "お茶" and answer "おちゃ" share only "お", so i stops at 1 and "お" is
        // passed along with the question. If the first characters differ, an empty prefix is
        // passed.
        var i = 0

        while (i < length && question[i] == answer[i]) {
            ++i
        }

        choreo.setQuestion(question, answer.slice(0 until i))
    }

    /**
     * Filter given to buildFiltered. The form the learner must write has to be 1 to 24 characters
     * long. In romaji mode only the pronunciation is checked, so a word whose two forms are equal
     * is still accepted.
     */
    private fun canSeeWord(word: VocabWord): Boolean {
        if (settings.romaji) {
            return word.pronunciation.length in 1..24
        } else {
            // only accept words where prim and sec forms are different (and are nonempty)
            return word.secondaryForm.length in 1..24 && word.secondaryForm != word.primaryForm
        }
    }

    /**
     * Tops the chip set up to 10 characters. A 3-character answer gives need 7, and the provider
     * for the current mode is asked for 7 characters with the existing set passed in. An answer
     * with 10 or more distinct characters gets no distractors. Kanji distractors also receive the
     * current word's id and its primaryForm.
     */
    private fun addDistractors(set: MutableSet<Char>, primaryForm: String) {
        val need = 10 - set.size
        if (need <= 0) return

        val distractors: Set<Char> = when (mode) {
            AnswerMode.KANJI -> kanjiIndex.findKanji(studySet.getCurrent().word.id, need, set, primaryForm)
            AnswerMode.HIRAGANA -> kanjiIndex.hiraganaDistractors(need, set)
            AnswerMode.KATAKANA -> kanjiIndex.katakanaDistractors(need, set)
            AnswerMode.ROMAJI -> RomajiDistractors.pick(KanaData.romajiMap, need, set, true)
        }

        set.addAll(distractors)
    }
}
