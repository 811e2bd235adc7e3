package ch.jalvoria.goigoi.activity.flipthru

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.course.VocabStore
import app.course.VocabUnit
import app.study.ContentPart
import app.study.Repetition
import app.study.StudySettings
import app.study2.StudyManager
import app.study3.StudySession
import app.ui.ResultViews
import app.ui.icon.EmptyIconDrawable
import app.ui.icon.TimerIconDrawable
import app.ui.wordlist.FlipCardFragment
import app.util.ThemeResolver
import app.util.ToolbarStyler
import ch.jalvoria.goigoi.ja_free.R
import com.google.android.material.snackbar.Snackbar

/**
 * Shows the unyt's study set one flip card at a time: a tap turns the card over, and the learner
 * then says whether they knew it, which is recorded before the next card comes.
 */
class FlipThruActivity: AppCompatActivity() {
    /**
     * Set in onCreate before any click listener is attached, so the handlers can read it without
     * checks.
     */
    private lateinit var unyt: VocabUnit
    private lateinit var studySet: StudySession
    private lateinit var bindings: ResultViews
    private lateinit var knownButton: View
    private lateinit var notKnownButton: View
    /**
     * Null until the first showCard; taps that come earlier are ignored by flipCard and
     * handleAnswer.
     */
    private var card: FlipCardFragment? = null
    /**
     * Filled from the intent in onCreate and kept, so a used-up set is rebuilt with the same
     * choices.
     */
    private val settings = StudySettings()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeResolver.applyTheme(this)
        setContentView(R.layout.flip_thru_activity)

        val ctx = applicationContext
        bindings = ResultViews(this)
        // A layout without these ids fails here at creation rather than on the first answer.
        knownButton = findViewById<View>(R.id.known_btn)!!
        notKnownButton = findViewById<View>(R.id.not_known_btn)!!

        val store = VocabStore.getOrCreate(ctx)
        val unytId = intent.getStringExtra(UNYT_ID_EXTRA)
        // The ordinals must match the ones written in launch(); an index outside the enum throws
        // here.
        settings.howToStudy = Repetition.values()[intent.getIntExtra(HOW_TO_STUDY_EXTRA, 0)]
        settings.whichPart = ContentPart.values()[intent.getIntExtra(WHICH_PART_EXTRA, 0)]
        // The defaults matter only when an extra is absent; translation is off by default while
        // the other parts are on.
        settings.primaryForm = intent.getBooleanExtra(STUDY_PRIMARY_FORM_EXTRA, true)
        settings.romaji = intent.getBooleanExtra(STUDY_ROMAJI_EXTRA, true)
        settings.furigana = intent.getBooleanExtra(STUDY_FURIGANA_EXTRA, true)
        settings.translation = intent.getBooleanExtra(STUDY_TRANSLATION_EXTRA, false)
        // A missing or unknown unit id throws, since the screen cannot run without a unit.
        unyt = store.findUnit(unytId)!!

        // Restored after building, so the saved position applies to a set built with the same
        // settings.
        studySet = unyt.buildFiltered(settings, ctx)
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

        bindings.cardArea.setOnClickListener { flipCard() }
        knownButton.setOnClickListener { handleAnswer(true) }
        notKnownButton.setOnClickListener { handleAnswer(false) }
        showCard()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The session writes its position into the same bundle that onCreate passes to
        // restoreState.
        studySet.saveState(outState)
    }

    /**
     * Puts the current item on a new card, front side up; the answer buttons wait for the flip.
     */
    private fun showCard() {
        val fragment = FlipCardFragment.newInstance(unyt, studySet.getCurrent(), settings)
        card = fragment
        // commitNow applies the replace at once, so the new card is in place before the hint and
        // buttons are reset.
        supportFragmentManager.beginTransaction()
            .replace(R.id.card_area, fragment)
            .commitNow()
        bindings.actionMessage.setText(R.string.flip_card_hint)
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift when
        // they appear.
        knownButton.visibility = View.INVISIBLE
        notKnownButton.visibility = View.INVISIBLE
    }

    private fun flipCard() {
        val fragment = card ?: return
        // A second tap does not turn the card back.
        if (fragment.getSide() != FlipCardFragment.Side.FRONT) return
        fragment.setSide(FlipCardFragment.Side.BACK)
        bindings.actionMessage.setText(R.string.did_you_know_it)
        knownButton.visibility = View.VISIBLE
        notKnownButton.visibility = View.VISIBLE
    }

    private fun handleAnswer(known: Boolean) {
        // Only a card turned over takes an answer, and the next card comes up front side first,
        // so each item is marked once.
        if (card?.getSide() != FlipCardFragment.Side.BACK) return
        val ctx = applicationContext
        val app = StudyManager.getInstance(ctx)
        // Read before the set advances, so the answer is recorded for the item that was shown.
        val word = studySet.getCurrent().word

        // Both the persistent record and the current session are updated, so the progress label
        // and stored stats stay in step.
        if (known) {
            app.markFlipThruCorrect(word, unyt)
            studySet.markCorrect()
            bindings.resultImage.setImageDrawable(EmptyIconDrawable(ctx))
        } else {
            app.markFlipThruWrong(word, unyt)
            studySet.markWrong()
            bindings.resultImage.setImageDrawable(TimerIconDrawable(ctx))
        }

        // When the set is used up, a new one is built from the same settings and the user is told
        // it restarted.
        if (studySet.hasMore()) {
            studySet.advance()
        } else {
            // The finished session is replaced, not reset; the title below then shows the new
            // set's progress.
            studySet = unyt.buildFiltered(settings, ctx)
            Snackbar.make(bindings.cardArea, R.string.study_set_restarted, Snackbar.LENGTH_SHORT).show()
        }

        supportActionBar?.title = studySet.getProgressLabel(ctx)
        showCard()
    }

    companion object {
        private const val UNYT_ID_EXTRA = "ch.jalvoria.goigoi.ja_free.unytId"
        private const val HOW_TO_STUDY_EXTRA = "ch.jalvoria.goigoi.ja_free.howToStudy"
        private const val WHICH_PART_EXTRA = "ch.jalvoria.goigoi.ja_free.whichPart"
        private const val STUDY_PRIMARY_FORM_EXTRA = "ch.jalvoria.goigoi.ja_free.studyPrimaryForm"
        private const val STUDY_ROMAJI_EXTRA = "ch.jalvoria.goigoi.ja_free.studyRomaji"
        private const val STUDY_FURIGANA_EXTRA = "ch.jalvoria.goigoi.ja_free.studyFurigana"
        private const val STUDY_TRANSLATION_EXTRA = "ch.jalvoria.goigoi.ja_free.studyTranslation"

        /**
         * Each setting goes into its own extra, which onCreate reads back with matching defaults.
         */
        fun launch(fromActivity: Activity, unytId: String, settings: StudySettings) {
            // Enums travel as ordinals, so reordering Repetition or ContentPart changes what a
            // pending intent means.
            val intent = Intent(fromActivity, FlipThruActivity::class.java).apply {
                putExtra(UNYT_ID_EXTRA, unytId)
                putExtra(HOW_TO_STUDY_EXTRA, settings.howToStudy.ordinal)
                putExtra(WHICH_PART_EXTRA, settings.whichPart.ordinal)
                putExtra(STUDY_PRIMARY_FORM_EXTRA, settings.primaryForm)
                putExtra(STUDY_ROMAJI_EXTRA, settings.romaji)
                putExtra(STUDY_FURIGANA_EXTRA, settings.furigana)
                putExtra(STUDY_TRANSLATION_EXTRA, settings.translation)
            }
            fromActivity.startActivity(intent)
        }
    }
}
