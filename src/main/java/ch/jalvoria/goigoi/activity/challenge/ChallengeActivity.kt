/*
 * Runs a timed multiple-choice quiz over the words of one vocabulary unit, chosen by an id in the
 * launching intent along with the study settings. onCreate reads those extras into the shared
 * settings, builds the study session and its current question, picks the layout and toolbar for
 * the screen size and orientation, and wires up the answer taps and the continue button. An answer
 * or a timeout records the result with both the study manager and the session, then marks the
 * question so later input for it is ignored. Continuing moves to the next word, or rebuilds the
 * session once it runs out, and restarts the timer. Session and question state is saved and
 * restored when the activity is recreated.
 */
package ch.jalvoria.goigoi.activity.challenge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import app.course.VocabStore
import app.course.VocabUnit
import app.hint.AnswersFrame
import app.hint.HintStyle
import app.hint.HintTimer
import app.hint.HintViews
import app.hint.Question
import app.hint.WordHintBinder
import app.study.Repetition
import app.study.StudySettings
import app.study2.StudyManager
import app.study3.StudySession
import app.util.DeviceUtils
import app.util.ScreenOrientation
import app.util.ScreenSize
import app.util.ThemeResolver
import app.util.ToolbarStyler
import ch.jalvoria.goigoi.ja_free.R
import com.google.android.material.snackbar.Snackbar

class ChallengeActivity: AppCompatActivity() {
    private lateinit var unyt: VocabUnit
    private lateinit var studySet: StudySession
    private lateinit var bindings: HintViews
    private lateinit var values: HintStyle
    private lateinit var questionFrame: WordHintBinder
    private lateinit var answersFrame: AnswersFrame
    private lateinit var timerFrame: HintTimer
    /**
     * Filled from the intent extras in onCreate; the same instance goes to the binders, the timer
     * and buildFiltered.
     */
    private val settings = StudySettings()
    /**
     * Shared with questionFrame and answersFrame; it holds the correct answer index and whether an
     * answer is still awaited.
     */
    private val question = Question()

    private fun handleAnswer(answer: Int) {
        // An answer after a previous answer or a timeout is ignored, so a word is never marked
        // twice.
        if (!question.isWaitingForAnswer()) return
        val app = StudyManager.getInstance(applicationContext)
        // answer is the tapped wrapper's position in bindings.answerWrappers, so 0 means the first
        // wrapper.
        val isRight = answer == question.correctAnswerIndex

        if (isRight) {
            app.markChallengeCorrect(studySet.getCurrent().word, unyt)
            studySet.markCorrect()
            timerFrame.showEmpty()
        } else {
            app.markChallengeWrong(studySet.getCurrent().word, unyt)
            studySet.markWrong()
            timerFrame.showTimer()
        }

        // Registering ends the waiting state checked at the top, and the redraw after it shows the
        // result.
        question.registerAnswer(answer)
        refreshUi()
    }

    /**
     * Called by the timer through the callback given in onCreate; it counts as a wrong answer, but
     * no answer index is registered.
     */
    private fun handleTimeout() {
        if (!question.isWaitingForAnswer()) return
        val app = StudyManager.getInstance(applicationContext)
        app.markChallengeWrong(studySet.getCurrent().word, unyt)
        studySet.markWrong()
        question.registerTimeout()
        refreshUi()
    }

    private fun onContinue() {
        if (studySet.hasMore()) {
            studySet.advance()
        } else {
            // The session is exhausted, so a fresh filtered session is built from the same unit
            // and settings.
            studySet = unyt.buildFiltered(settings, applicationContext)
            Snackbar.make(bindings.continueButton, R.string.study_set_restarted, Snackbar.LENGTH_SHORT).show()
        }

        val screenSize = DeviceUtils.getScreenSize(this)
        // The question is reset for the new current word before the redraw, and the timer starts
        // only after the screen shows that word.
        question.reset(unyt, studySet.getCurrent().word, settings, screenSize)
        refreshUi()
        timerFrame.start()
    }

    /**
     * Inflates one list item into each answer wrapper; each click listener keeps its own wrapper
     * index.
     */
    private fun setupListItems(screenSize: ScreenSize) {
        for ((index, wrapper) in bindings.answerWrappers.withIndex()) {
            layoutInflater.inflate(R.layout.challenge_list_item, wrapper)
            wrapper.setOnClickListener { handleAnswer(index) }

            // On large screens the text is indented by values.iconSize and the other paddings are
            // kept; a view missing from the item is skipped.
            if (screenSize == ScreenSize.LARGE) {
                val elems = listOf(R.id.primary_text, R.id.secondary_text)
                for (elem in elems) {
                    wrapper.findViewById<View?>(elem)?.let {
                        it.setPadding(
                            values.iconSize,
                            it.paddingTop,
                            it.paddingRight,
                            it.paddingBottom
                        )
                    }
                }
            }
        }

        bindings.continueButton.setOnClickListener { onContinue() }
    }

    /**
     * In portrait, small screens give the spacers a weight of 0.2 and large screens 2.5, while
     * normal screens keep the layout's weight. In landscape, small screens drop the panel's
     * vertical padding and large screens set its bottom padding to mediumSpacing. The spacers and
     * the panel are nullable and are skipped when the layout lacks them.
     */
    private fun applyLayout(screenSize: ScreenSize, orientation: ScreenOrientation) {
        if (orientation == ScreenOrientation.PORTRAIT) {
            bindings.contentLayout.let { view ->
                view.layoutParams = view.layoutParams.apply {
                    // The margin is set only for RelativeLayout params; other params are
                    // reassigned unchanged.
                    if (this is RelativeLayout.LayoutParams) {
                        bottomMargin = when (screenSize) {
                            ScreenSize.SMALL -> values.smallSpacing
                            ScreenSize.NORMAL -> values.largeSpacing
                            ScreenSize.LARGE -> values.extraLargeSpacing
                        }
                    }
                }
            }

            when (screenSize) {
                ScreenSize.SMALL -> for (v in listOf(bindings.firstSpacer, bindings.secondSpacer)) {
                    v?.let {
                        it.layoutParams = it.layoutParams.apply {
                            if (this is LinearLayout.LayoutParams) {
                                weight = 0.2f
                            }
                        }
                    }
                }

                ScreenSize.LARGE -> for (v in listOf(bindings.firstSpacer, bindings.secondSpacer)) {
                    v?.let {
                        it.layoutParams = it.layoutParams.apply {
                            if (this is LinearLayout.LayoutParams) {
                                weight = 2.5f
                            }
                        }
                    }
                }

                else -> {}
            }
        } else {
            when (screenSize) {
                ScreenSize.SMALL -> bindings.landscapePanel?.let { wrapper ->
                    wrapper.setPadding(
                        wrapper.paddingLeft,
                        0,
                        wrapper.paddingRight,
                        0
                    )
                }

                ScreenSize.LARGE -> bindings.landscapePanel?.let { wrapper ->
                    wrapper.setPadding(
                        wrapper.paddingLeft,
                        wrapper.paddingTop,
                        wrapper.paddingRight,
                        values.mediumSpacing
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * Screen size and orientation are read again on each call, and the title shows the session's
     * progress label.
     */
    private fun refreshUi() {
        val screenSize = DeviceUtils.getScreenSize(this)
        val orientation = DeviceUtils.getOrientation(this)
        supportActionBar?.title = studySet.getProgressLabel(applicationContext)
        questionFrame.bind(studySet.getCurrent().word, screenSize)
        answersFrame.bind(screenSize, orientation)
    }

    /**
     * The theme is applied before setContentView, and the layout is chosen before HintViews is
     * built from this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeResolver.applyTheme(this)
        val screenSize = DeviceUtils.getScreenSize(this)
        val orientation = DeviceUtils.getOrientation(this)

        setContentView(
            when (orientation) {
                ScreenOrientation.PORTRAIT -> R.layout.challenge_activity_portrait
                else -> R.layout.challenge_activity_landscape
            }
        )

        bindings = HintViews(this)
        values = HintStyle(this)
        questionFrame = WordHintBinder(settings, question, bindings, values)
        answersFrame = AnswersFrame(settings, question, bindings, values)
        timerFrame = HintTimer(settings, bindings, applicationContext, this::handleTimeout)

        val store = VocabStore.getOrCreate(applicationContext)
        val unitId = intent.getStringExtra(UNIT_ID_EXTRA)
        val howToStudyInt = intent.getIntExtra(HOW_TO_STUDY_EXTRA, 0)
        // This reverses the ordinal written by start; when the extra is absent the default 0 picks
        // the first constant.
        settings.howToStudy = Repetition.values()[howToStudyInt]
        settings.timeLimit = intent.getIntExtra(TIME_LIMIT_EXTRA, 0)
        settings.primaryForm = intent.getBooleanExtra(STUDY_PRIMARY_FORM_EXTRA, true)
        settings.romaji = intent.getBooleanExtra(STUDY_ROMAJI_EXTRA, true)
        settings.furigana = intent.getBooleanExtra(STUDY_FURIGANA_EXTRA, true)
        // The unit id must resolve to a unit, because the !! throws here otherwise.
        unyt = store.findUnit(unitId)!!

        // State is restored only on recreation, so the position in the session survives, for
        // example, a rotation.
        studySet = unyt.buildFiltered(settings, applicationContext).also {
            if (savedInstanceState != null) it.restoreState(savedInstanceState)
        }

        // The saved bundle is passed here too, so the question is restored along with the session.
        question.reset(unyt, studySet.getCurrent().word, settings, screenSize, savedInstanceState)

        // The landscape toolbar is only used on small and normal screens in landscape.
        if (bindings.landscapeToolbar == null || screenSize == ScreenSize.LARGE || orientation == ScreenOrientation.PORTRAIT) {
            bindings.landscapeToolbar?.visibility = View.GONE
            bindings.mainToolbar.let {
                ToolbarStyler.applySubtitleColour(it, applicationContext)
                setSupportActionBar(it)
            }
        } else {
            // On small and normal screens in landscape, the landscape toolbar becomes the action
            // bar and the main toolbar is hidden.
            bindings.landscapeToolbar?.let {
                ToolbarStyler.applySubtitleColour(it, applicationContext)
                setSupportActionBar(it)
            }
            bindings.mainToolbar.visibility = View.GONE
        }

        // This runs after setSupportActionBar, so it applies to whichever toolbar was chosen.
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(true)
            it.subtitle = unyt.names.preferredReading
        }

        // The layout is adjusted and the list items are inflated before the first refreshUi binds
        // content into them.
        applyLayout(screenSize, orientation)
        setupListItems(screenSize)
        refreshUi()
    }

    override fun onPause() {
        super.onPause()
        timerFrame.pause()
    }

    override fun onResume() {
        super.onResume()
        // After an answer or a timeout the timer stays paused until onContinue starts it again.
        if (question.isWaitingForAnswer()) timerFrame.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with restoreState in onCreate; the question writes its own state beside it.
        studySet.saveState(outState)
        question.saveState(outState)
    }

    companion object {
        private const val UNIT_ID_EXTRA = "ch.example.goigoi.ja_free.unytId"
        private const val HOW_TO_STUDY_EXTRA = "ch.example.goigoi.ja_free.howToStudy"
        private const val TIME_LIMIT_EXTRA = "ch.example.goigoi.ja_free.timeLimit"
        private const val STUDY_PRIMARY_FORM_EXTRA = "ch.example.goigoi.ja_free.studyPrimaryForm"
        private const val STUDY_FURIGANA_EXTRA = "ch.example.goigoi.ja_free.studyFurigana"
        private const val STUDY_ROMAJI_EXTRA = "ch.example.goigoi.ja_free.studyRomaji"
        val defaultLimit: Int = HintViews.defaultLimit

        /**
         * Packs the settings into extras read back in onCreate under the same keys; the repetition
         * mode travels as its ordinal. When an extra is absent, onCreate uses a time limit of 0
         * and true for the boolean flags.
         */
        public fun start(fromActivity: Activity, unytId: String, settings: StudySettings) {
            val intent = Intent(fromActivity, ChallengeActivity::class.java).apply {
                putExtra(UNIT_ID_EXTRA, unytId)
                putExtra(HOW_TO_STUDY_EXTRA, settings.howToStudy.ordinal)
                putExtra(TIME_LIMIT_EXTRA, settings.timeLimit)
                putExtra(STUDY_PRIMARY_FORM_EXTRA, settings.primaryForm)
                putExtra(STUDY_FURIGANA_EXTRA, settings.furigana)
                putExtra(STUDY_ROMAJI_EXTRA, settings.romaji)
            }
            fromActivity.startActivity(intent)
        }
    }
}
