/*
 * Drives the three study-kind selector buttons (flip-through, spelling, challenge) and the caption
 * that names the current kind. At construction it wires click listeners and icons, hides the
 * spelling button when the unit cannot be spelled, and sets the icon scales without animation. A
 * click on a different kind writes it to both the shared settings and the preferences object,
 * animates the icon scales toward the new selection, updates the caption and then calls
 * settingsChanged. Each animation starts from the scales the icons currently have, so a click
 * during a running animation continues from mid-way sizes.
 */
package app.study.view

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import app.graphics.Easing
import app.course.VocabStore
import app.course.VocabUnit
import app.study.Preferences
import app.study.StudyKind
import app.study.StudySettings
import ch.jalvoria.goigoi.ja_free.R

class StudyKindButtons(
    private val bindings: StudyOptionsBindings,
    private val settings: StudySettings,
    private val unyt: VocabUnit,
    ctx: Context,
    private val settingsChanged: () -> Unit
) {
    /**
     * One scale per kind, where 0 is the default; updateIcons sets only the selected kind's entry
     * to 1, giving the target sizes.
     */
    class IconScales(
        var flipScale: Float = 0f,
        var spellingScale: Float = 0f,
        var challengeScale: Float = 0f
    )

    private val prefs = Preferences.getInstance(ctx)
    private val flipThroughIcon = StudyKindIcon(ctx, StudyKind.FLIP_THROUGH)
    private val spellingIcon = StudyKindIcon(ctx, StudyKind.SPELLING)
    private val challengeIcon = StudyKindIcon(ctx, StudyKind.CHALLENGE)

    /**
     * Spelling is offered only when all three conditions hold: the unit is built-in, it supports
     * spelling and it does not exclude spelling.
     */
    private fun canSpell(): Boolean =
        unyt.kind == VocabStore.UnitKind.BUILTIN &&
            unyt.supportsSpelling() &&
            !unyt.excludesSpelling()

    private fun selectKind(kind: StudyKind, ctx: Context) {
        /**
         * Re-selecting the current kind does nothing, so no animation or callback fires; settings
         * are written before updateIcons and updateKindLabel because both read settings.studyKind,
         * and the callback runs last so it sees the finished state.
         */
        if (settings.studyKind != kind) {
            settings.studyKind = kind
            prefs.kind = kind
            updateIcons(true)
            updateKindLabel(ctx)
            settingsChanged.invoke()
        }
    }

    private fun onFlipThroughClicked(ctx: Context, view: View) {
        selectKind(StudyKind.FLIP_THROUGH, ctx)
    }

    private fun onSpellingClicked(ctx: Context, view: View) {
        selectKind(StudyKind.SPELLING, ctx)
    }

    private fun onChallengeClicked(ctx: Context, view: View) {
        selectKind(StudyKind.CHALLENGE, ctx)
    }

    init {
        with (bindings.flipthruKind) {
            setOnClickListener { view -> onFlipThroughClicked(ctx, view) }
            setImageDrawable(flipThroughIcon)
        }

        with (bindings.spellingKind) {
            setOnClickListener { view -> onSpellingClicked(ctx, view) }
            if (canSpell()) {
                setImageDrawable(spellingIcon)
            } else {
                // With spelling unavailable the button is hidden and a stored SPELLING kind falls
                // back to FLIP_THROUGH in settings, so the icons and caption set up below never
                // show a kind the user cannot select.
                visibility = View.GONE
                if (settings.studyKind == StudyKind.SPELLING)
                    settings.studyKind = StudyKind.FLIP_THROUGH
            }
        }

        with (bindings.challengeKind) {
            setOnClickListener { view -> onChallengeClicked(ctx, view) }
            setImageDrawable(challengeIcon)
        }

        // Runs after the spelling fallback, so the initial scales and caption match the adjusted
        // kind.
        updateIcons(false)
        updateKindLabel(ctx)
    }

    /**
     * @param t interpolation factor between the source and destination
     * @param overshoot the overshoot as computed by Easing.overshoot()
     */
    private fun animateIcon(
        icon: StudyKindIcon,
        view: ImageView,
        srcScale: Float,
        dstScale: Float,
        t: Float,
        overshoot: Float
    ) {
        // A growing icon follows the overshoot curve so it can briefly pass its target, a
        // shrinking one interpolates linearly with t, and an icon whose source and target scales
        // are equal is neither rescaled nor invalidated.
        when {
            srcScale < dstScale -> {
                icon.setScale(Easing.lerp(srcScale, dstScale, overshoot))
                view.invalidate()
            }
            srcScale > dstScale -> {
                icon.setScale(Easing.lerp(srcScale, dstScale, t))
                view.invalidate()
            }
        }
    }

    private fun onAnimationUpdate(
        srcValues: IconScales,
        dstValues: IconScales,
        animation: ValueAnimator
    ) {
        // With the linear interpolator, t runs from 0 to 1 over the 200 ms animation; overshoot is
        // computed once per frame and shared by all three icons.
        val t = animation.animatedValue as Float
        val overshoot = Easing.overshoot(t, 1.1f)
        animateIcon(flipThroughIcon, bindings.flipthruKind, srcValues.flipScale, dstValues.flipScale, t, overshoot)
        animateIcon(spellingIcon, bindings.spellingKind, srcValues.spellingScale, dstValues.spellingScale, t, overshoot)
        animateIcon(challengeIcon, bindings.challengeKind, srcValues.challengeScale, dstValues.challengeScale, t, overshoot)
    }

    private fun updateKindLabel(ctx: Context) {
        val stringId = when (settings.studyKind) {
            StudyKind.FLIP_THROUGH -> R.string.flipthru_kind
            StudyKind.SPELLING -> R.string.spelling_kind
            StudyKind.CHALLENGE -> R.string.challenge_kind
        }

        bindings.studyKindCaption.text = ctx.resources.getString(stringId)
    }

    private fun updateIcons(animated: Boolean) {
        val dstValues = IconScales()

        // The when covers every StudyKind, so exactly one target scale is 1 and the other two stay
        // 0.
        when (settings.studyKind) {
            StudyKind.FLIP_THROUGH -> dstValues.flipScale = 1.0f
            StudyKind.SPELLING -> dstValues.spellingScale = 1.0f
            StudyKind.CHALLENGE -> dstValues.challengeScale = 1.0f
        }

        if (animated) {
            // Sources come from the icons themselves rather than 0 or 1, so if an earlier
            // animation is still running the new one starts from the sizes reached so far.
            val srcValues = IconScales(
                flipThroughIcon.getScale(),
                spellingIcon.getScale(),
                challengeIcon.getScale()
            )

            ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener { animation -> onAnimationUpdate(srcValues, dstValues, animation) }
                duration = 200L
                interpolator = LinearInterpolator()
                start()
            }
        } else {
            // Without animation the scales jump straight to their targets, and each view is
            // invalidated so it redraws at the new scale.
            flipThroughIcon.setScale(dstValues.flipScale)
            spellingIcon.setScale(dstValues.spellingScale)
            challengeIcon.setScale(dstValues.challengeScale)
            with (bindings) {
                flipthruKind.invalidate()
                spellingKind.invalidate()
                challengeKind.invalidate()
            }
        }
    }
}
