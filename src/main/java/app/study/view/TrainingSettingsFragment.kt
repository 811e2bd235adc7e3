/*
 * Shows the study options for one vocabulary unit. It is created through newInstance, which puts
 * the unit id into the arguments, and onCreateView reads that id back, looks the unit up, inflates
 * the layout, adjusts it for screen size and orientation, and builds four controllers over the
 * same bindings and the hosting UnytActivity's settings. Only the study-kind buttons report
 * changes, through studyKindChanged, which then refreshes the other three controllers.
 */
package app.study.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import app.course.VocabStore
import app.course.VocabUnit
import app.study.Preferences
import app.study2.StudyManager
import app.util.DeviceUtils
import app.util.ScreenOrientation
import app.util.ScreenSize
import ch.jalvoria.goigoi.activity.unyt.UnytActivity
import ch.jalvoria.goigoi.ja_free.R

class TrainingSettingsFragment: Fragment() {
    private lateinit var bindings: StudyOptionsBindings
    private lateinit var values: IconMetrics
    private lateinit var unyt: VocabUnit
    private lateinit var studyManager: StudyManager
    private lateinit var prefs: Preferences
    private lateinit var studyKindFrame: StudyKindButtons
    private lateinit var timeLimitFrame: TimeLimitPicker
    private lateinit var howToStudyFrame: SpinnerController
    private lateinit var optionsFrame: ToggleController

    companion object {
        /**
         * The "unytId" key must match the one onCreateView reads, or the unit lookup there fails.
         */
        fun newInstance(unyt: VocabUnit): TrainingSettingsFragment =
            TrainingSettingsFragment().apply {
                arguments = Bundle().apply { putString("unytId", unyt.unitId) }
            }
    }

    private fun applyScreenLayout(screen: ScreenSize, orientation: ScreenOrientation) {
        // On large screens the container gets padding of values.size on every side, and the
        // caption gets values.margin above and twice that below.
        if (screen == ScreenSize.LARGE) {
            with(bindings) {
                values.let { container.setPadding(it.size, it.size, it.size, it.size) }
                values.let { studyKindCaption.setPadding(0, it.margin, 0, it.margin * 2) }
            }
        }

        // In portrait the left-part guide moves to 1 and the right-part guide to 0, and the label
        // is re-anchored below the time limit spinner; each safe cast skips the change when the
        // params are not ConstraintLayout params.
        if (orientation == ScreenOrientation.PORTRAIT) {
            bindings.lpartGuide.updateLayoutParams {
                (this as? ConstraintLayout.LayoutParams)?.guidePercent = 1f
            }
            bindings.rpartGuide.updateLayoutParams {
                (this as? ConstraintLayout.LayoutParams)?.guidePercent = 0f
            }
            bindings.whatToBeShownLabel.updateLayoutParams {
                // Constrain the label against the time limit spinner
                (this as? ConstraintLayout.LayoutParams)?.apply {
                    topToBottom = R.id.time_limit_spinner
                    topMargin = values.padding
                }
            }
        }
    }

    /**
     * Called only from StudyKindButtons after a click changes the kind, which happens after
     * onCreateView has set every lateinit frame used here.
     */
    private fun studyKindChanged() {
        // If fragment no longer attached, do nothing.
        val ctx = context ?: return

        with(ctx) {
            howToStudyFrame.refreshControls(this)
            timeLimitFrame.refresh()
            optionsFrame.updateVisibility(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val ctx = requireContext()
        val activity = requireActivity()
        // Fails with a ClassCastException unless the host is UnytActivity; this settings object is
        // shared by all four controllers, so a change made through one is seen by the others.
        val settings = (activity as UnytActivity).settings
        val unytId = arguments?.getString("unytId")
        val vocabStore = VocabStore.getOrCreate(ctx)
        studyManager = StudyManager.getInstance(ctx)
        prefs = Preferences.getInstance(ctx)
        // Throws if the argument is missing or no unit has that id.
        unyt = vocabStore.findUnit(unytId)!!

        val rootView = inflater.inflate(R.layout.training_settings_fragment, container, false)

        bindings = StudyOptionsBindings(rootView)
        values = IconMetrics(ctx)
        // values must be set before this call because applyScreenLayout reads it.
        applyScreenLayout(DeviceUtils.getScreenSize(activity), DeviceUtils.getOrientation(activity))

        // Built before the other controllers, so they are constructed after its init may have
        // reset SPELLING to FLIP_THROUGH in settings.
        studyKindFrame = StudyKindButtons(
            bindings,
            settings,
            unyt,
            ctx,
            ::studyKindChanged
        )

        howToStudyFrame = SpinnerController(bindings, settings, unyt, activity)
        timeLimitFrame = TimeLimitPicker(bindings, settings, activity)
        optionsFrame = ToggleController(bindings, settings, unyt, ctx)
        return rootView
    }
}
