/*
 * Shows one vocabulary unit, looked up by the id that launch puts in the intent, as a two-page
 * pager (training settings at position 0, word list at position 1) with a floating button that
 * starts the study activity chosen by settings.studyKind. onCreate fills settings from
 * Preferences, builds the pager and button, and leaves tabs and button disabled. On the first
 * onResume, advanceLoading walks the LoadState steps in order: a short delay, loading the unit off
 * the main thread, waiting for the word list, and finally enabling the controls. The two fragments
 * are captured as their views are created, and later resumes or menu actions refresh the word list
 * through that reference.
 */
package ch.jalvoria.goigoi.activity.unyt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import unytviews.LayoutValues
import unytviews.UnytBinding
import ch.jalvoria.goigoi.activity.challenge.ChallengeActivity
import ch.jalvoria.goigoi.activity.flipthru.FlipThruActivity
import ch.jalvoria.goigoi.activity.spelling.SpellingActivity
import ch.jalvoria.goigoi.ja_free.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import wordlist.WordsFragment
import worddialog.WordDialog
import actionmenu.ActionMenu
import app.course.VocabStore
import app.course.VocabUnit
import app.course.VocabWord
import app.study.Preferences
import app.study.StudyKind
import app.study.StudySettings
import app.study.view.TrainingSettingsFragment
import app.study2.StudyManager
import app.util.DeviceUtils
import app.util.ThemeResolver

class UnytActivity: AppCompatActivity(), ActionMenu.Listener {
    /**
     * Steps of the loading sequence, in the order advanceLoading passes through them; each step
     * sets the next value and calls advanceLoading again.
     */
    private enum class LoadState {
        INITIAL,
        AFTER_DELAY,
        UNYT_LOADED,
        FRAGMENT_CREATED,
        WORDS_LIST_BUILT,
        READY
    }

    private lateinit var bindings: UnytBinding
    private lateinit var values: LayoutValues
    private lateinit var vocab: VocabStore
    private lateinit var unyt: VocabUnit
    /**
     * Set by the lifecycle callback in setupPager once the fragment's view exists; until then
     * every ?. call on it is silently skipped.
     */
    private var wordsFragment: WordsFragment? = null
    private var studyFragment: TrainingSettingsFragment? = null
    /**
     * Changes only inside advanceLoading's steps; onResume and onPageSelected read it to decide
     * between starting the load and refreshing, and whether the button may show.
     */
    private var state = LoadState.INITIAL
    /**
     * Passed unchanged to whichever study activity the button launches.
     */
    val settings = StudySettings()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeResolver.applyTheme(this)
        setContentView(R.layout.unyt_activity)
        bindings = UnytBinding(this)
        values = LayoutValues(this)
        vocab = VocabStore.getOrCreate(applicationContext)
        // Throws if the extra is missing or names no known unit, so the activity must be started
        // through launch.
        unyt = vocab.findUnit(intent.getStringExtra(UNYT_ID_KEY))!!

        with (Preferences.getInstance(applicationContext)) {
            settings.studyKind = kind
            settings.howToStudy = howToStudy
            settings.whichPart = whichPart
            settings.timeLimit = timeLimit
            // The preferences are named after the toggles, the settings are not: ToggleController
            // stores settings.furigana as primaryForm, settings.primaryForm as romaji and
            // settings.romaji as furigana, so they are read back the same way.
            settings.furigana = primaryForm
            // The unit flags clamp the stored choices: if the unit has no romaji, primaryForm is
            // false whatever the preference says.
            settings.primaryForm = romaji && unyt.hasRomaji
            settings.romaji = furigana && unyt.hasKana
            settings.translation = translation
        }

        // Runs on every onCreate, including recreation after a configuration change.
        StudyManager.getInstance(applicationContext).resetUnitProgress(unyt)
        setSupportActionBar(bindings.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = unyt.names.preferredReading
        // Both setup calls leave the button and tabs disabled; only the WORDS_LIST_BUILT step
        // enables them.
        setupFloatingButton()
        setupPager(applicationContext)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                NavUtils.navigateUpFromSameTask(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        // Only the first resume starts loading; later resumes, such as returning from a study
        // activity, refresh the list instead.
        if (state == LoadState.INITIAL) {
            advanceLoading()
        } else {
            wordsFragment?.refresh()
        }
    }

    // This listener is called when an action is performed in the ActionMenu
    override fun onActionSelected(action: ActionMenu.Action) {
        // Only these five actions refresh the word list; any other action is ignored here.
        when (action) {
            ActionMenu.Action.DELETE -> wordsFragment?.refresh()
            ActionMenu.Action.RESET_STATS -> wordsFragment?.refresh()
            ActionMenu.Action.FAKE_GOOD_STATS -> wordsFragment?.refresh()
            ActionMenu.Action.FAKE_AVG_STATS -> wordsFragment?.refresh()
            ActionMenu.Action.FAKE_POOR_STATS -> wordsFragment?.refresh()
            else -> {}
        }
    }

    private fun setupPager(context: Context) {
        // The false argument limits the callback to fragments held directly by
        // supportFragmentManager, not their child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            object: FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View,
                    savedInstanceState: Bundle?) {
                    if (f is WordsFragment) {
                        wordsFragment = f
                    } else if (f is TrainingSettingsFragment) {
                        studyFragment = f
                    } else {
                        Log.d("UnytActivity", "Unknown fragment type")
                    }
                }
            }, false)

        // Positions must match the tab titles below: 0 is the settings page, 1 the words page; any
        // other position throws.
        bindings.pager.adapter = object: FragmentStateAdapter(supportFragmentManager, lifecycle) {
            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> TrainingSettingsFragment.newInstance(unyt)
                    1 -> WordsFragment.newInstance(unyt)
                    else -> throw RuntimeException("Unexpected position $position")
                }
            }
            override fun getItemCount() = 2
        }

        bindings.pager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // nothing
            }

            // The button belongs to page 0 only; before READY it stays hidden and disabled there
            // too.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    if (state == LoadState.READY) {
                        bindings.fab.setShown(true)
                    } else {
                        bindings.fab.setShown(false)
                        bindings.fab.isEnabled = false
                    }
                } else {
                    bindings.fab.hide()
                }
            }

            override fun onPageScrollStateChanged(scrollState: Int) {
                // nothing
            }
        })

        TabLayoutMediator(bindings.tabs, bindings.pager) { tab, position ->
            tab.text = when (position) {
                0 -> context.getString(R.string.study_tab)
                1 -> context.getString(R.string.words_tab)
                else -> ""
            }
        }.attach()

        // Stays disabled until the word list is built.
        bindings.tabs.isEnabled = false
    }

    private fun setupFloatingButton() {
        bindings.fab.setOnClickListener {
            // A unit that is not ready gets a short message and no study activity is launched.
            if (!unyt.isReady) {
                val msg = applicationContext.getString(R.string.too_few_words)
                Snackbar.make(bindings.fab, msg, Snackbar.LENGTH_SHORT).show()
            } else {
                when (settings.studyKind) {
                    StudyKind.FLIP_THROUGH -> FlipThruActivity.launch(this, unyt.unitId, settings)
                    StudyKind.SPELLING -> SpellingActivity.launch(this, unyt.unitId, settings)
                    StudyKind.CHALLENGE -> ChallengeActivity.start(this, unyt.unitId, settings)
                }
            }
        }

        val screen = DeviceUtils.getScreenSize(this)
        val orientation = DeviceUtils.getOrientation(this)
        // A null right margin leaves the button centered horizontally and only its bottom margin
        // changes.
        val rightMargin = values.getRightMargin(screen, orientation)
        val bottomMargin = values.getBottomMargin(screen, orientation)

        with (bindings.fab) {
            val params = layoutParams
            (params as? RelativeLayout.LayoutParams)?.apply {
                this.bottomMargin = bottomMargin
                rightMargin?.let {
                    this.rightMargin = it
                    // With a right margin, centering is dropped and the button is pinned to the
                    // parent's end edge.
                    removeRule(RelativeLayout.CENTER_HORIZONTAL)
                    addRule(RelativeLayout.ALIGN_PARENT_END)
                }
            }
            // Reassigning the params makes the view lay itself out again with the edited margins.
            layoutParams = params
        }

        bindings.fab.isEnabled = false
    }

    /**
     * The dialog callback updates just this word in the list, while reportChange fires right after
     * the dialog is shown, not when it closes.
     */
    fun showWord(word: VocabWord) {
        WordDialog.show(unyt, word, supportFragmentManager) {
            wordsFragment?.updateWord(word)
        }

        StudyManager.getInstance(applicationContext).reportChange(StudyManager.UpdateReason.BOTTOM_SHEET)
    }

    /**
     * One call made in INITIAL drives the whole chain: after 200 ms AFTER_DELAY, the unit loads on
     * a worker thread, UNYT_LOADED sets up the pager, FRAGMENT_CREATED waits for the list,
     * WORDS_LIST_BUILT enables the controls and moves to READY.
     */
    private fun advanceLoading() {
        when (state) {
            LoadState.INITIAL -> {
                android.os.Handler(Looper.getMainLooper()).postDelayed({
                    state = LoadState.AFTER_DELAY
                    advanceLoading()
                }, 200L)
            }

            LoadState.AFTER_DELAY -> {
                // Load the unit on a background thread, then continue on the main thread.
                val handler = android.os.Handler(Looper.getMainLooper())
                Thread {
                    // Blocking work runs here, off the main thread; the state change is posted
                    // back to the main looper.
                    vocab.loadUnitIfNecessary(unyt, applicationContext)
                    handler.post {
                        state = LoadState.UNYT_LOADED
                        advanceLoading()
                    }
                }.start()
            }

            LoadState.UNYT_LOADED -> {
                val handler = android.os.Handler(Looper.getMainLooper())

                // With only two pages, a limit of 3 keeps both fragments created, so the words
                // fragment exists even while page 0 is shown.
                bindings.pager.offscreenPageLimit = 3
                // Posting defers the next step to a later main-loop message rather than running it
                // within this call.
                handler.post {
                    state = LoadState.FRAGMENT_CREATED
                    advanceLoading()
                }
            }

            LoadState.FRAGMENT_CREATED -> {
                // If the words fragment has not been captured yet, nothing is registered and
                // loading stays at FRAGMENT_CREATED.
                wordsFragment?.whenListBuilt {
                    // wordsFragment is done updating
                    state = LoadState.WORDS_LIST_BUILT
                    advanceLoading()
                }
            }

            LoadState.WORDS_LIST_BUILT -> {
                bindings.tabs.isEnabled = true
                bindings.fab.isEnabled = true

                // Matches onPageSelected: the button shows only when the settings tab is selected.
                if (bindings.tabs.selectedTabPosition == 0) {
                    bindings.fab.setShown()
                }

                if (unyt.kind == VocabStore.UnitKind.CUSTOM && !unyt.isReady) {
                    // Switch to the words page automatically for empty custom lists.
                    bindings.pager.currentItem = 1
                }

                state = LoadState.READY
            }

            LoadState.READY -> {
                // all done.
            }
        }
    }

    /**
     * Pairs with onCreate: launch stores the unit id under UNYT_ID_KEY, and onCreate reads it back
     * to find the unit.
     */
    companion object Launcher {
        private const val UNYT_ID_KEY = "ch.jalvoria.goigoi.ja_free.unytId"

        fun launch(fromActivity: Activity, unytId: String) {
            val intent = Intent(fromActivity, UnytActivity::class.java)
            intent.putExtra(UNYT_ID_KEY, unytId)
            fromActivity.startActivity(intent)
        }
    }
}
