/*
 * Keeps the toggles choosing what a study card shows in step with StudySettings and stored
 * Preferences. The constructor picks a checkbox or radio pair for the primary and translation
 * options, then wires click listeners that copy the new checked state into settings and
 * preferences. Each click then runs updateSettings, which repairs the combination so a question
 * can still be asked and writes the result back to every toggle and to preferences.
 * updateVisibility hides controls that do not fit the study kind or unit, then runs the same
 * repair with no pressed button.
 */
package app.study.view

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import ch.jalvoria.goigoi.ja_free.R
import app.course.VocabUnit
import app.study.Preferences
import app.study.StudyKind
import app.study.StudySettings

class ToggleController(
    private val bindings: StudyOptionsBindings,
    private val settings: StudySettings,
    private val unyt: VocabUnit,
    ctx: Context,
) {
    private val primaryToggle: CompoundButton
    private val secondaryToggle: CompoundButton

    init {
        // Units with romaji or kana get the checkbox pair, others the radio pair; the unused pair
        // stays hidden, since updateVisibility only changes the chosen one.
        if (unyt.hasRomaji || unyt.hasKana) {
            bindings.showPrimaryFormRb.visibility = View.GONE
            bindings.showTranslationRb.visibility = View.GONE
            primaryToggle = bindings.showPrimaryFormCb
            secondaryToggle = bindings.showTranslationCb
        }
        else {
            bindings.showPrimaryFormCb.visibility = View.GONE
            bindings.showTranslationCb.visibility = View.GONE
            primaryToggle = bindings.showPrimaryFormRb
            secondaryToggle = bindings.showTranslationRb
        }

        val prefs = Preferences.getInstance(ctx)

        // Each toggle feeds a differently named setting: the primary toggle sets
        // settings.furigana, the romaji buttons settings.primaryForm and the furigana/kana buttons
        // settings.romaji; updateSettings uses the same pairing. CompoundButton toggles before
        // calling the click listener, so isChecked is already the new value.
        primaryToggle.setOnClickListener {
            settings.furigana = primaryToggle.isChecked
            prefs.primaryForm = primaryToggle.isChecked
            updateSettings(ctx, primaryToggle)
            updateFuriganaLabel(ctx)
        }

        bindings.showRomajiCb.setOnClickListener {
            settings.primaryForm = bindings.showRomajiCb.isChecked
            prefs.romaji = bindings.showRomajiCb.isChecked
            updateSettings(ctx, bindings.showRomajiCb)
            updateFuriganaLabel(ctx)
        }

        bindings.showRomajiRb.setOnClickListener {
            settings.primaryForm = bindings.showRomajiRb.isChecked
            prefs.romaji = bindings.showRomajiRb.isChecked
            updateSettings(ctx, bindings.showRomajiRb)
            updateFuriganaLabel(ctx)
        }

        bindings.showFuriganaCb.setOnClickListener {
            settings.romaji = bindings.showFuriganaCb.isChecked
            prefs.furigana = bindings.showFuriganaCb.isChecked
            updateSettings(ctx, bindings.showFuriganaCb)
            updateFuriganaLabel(ctx)
        }

        bindings.showKanaRb.setOnClickListener {
            settings.romaji = bindings.showKanaRb.isChecked
            prefs.furigana = bindings.showKanaRb.isChecked
            updateSettings(ctx, bindings.showKanaRb)
            updateFuriganaLabel(ctx)
        }

        secondaryToggle.setOnClickListener {
            settings.translation = secondaryToggle.isChecked
            prefs.translation = secondaryToggle.isChecked
            updateSettings(ctx, secondaryToggle)
            updateFuriganaLabel(ctx)
        }

        updateVisibility(ctx)
    }

    private fun updateSettings(context: Context, thatWasPressed: CompoundButton?) {
        val allowUnchecking = settings.studyKind != StudyKind.CHALLENGE
        val spelling = settings.studyKind == StudyKind.SPELLING

        // In spelling this leaves exactly one of primaryForm and romaji true: none on turns one
        // on, both on turns one off. Example: with kana on, pressing the romaji radio makes both
        // true, and because that radio was pressed settings.romaji is cleared.
        if (spelling) {
            if (!settings.primaryForm && !settings.romaji) {
                // We need at least one, otherwise we won't be able to show the question;
                // Activate the button that wasn't disabled (by the user).
                if (thatWasPressed == bindings.showKanaRb) {
                    settings.primaryForm = true
                }
                else {
                    settings.romaji = true
                }
            }
            else if (settings.primaryForm && settings.romaji) {
                // Deactivate one of the buttons by request by the student
                if (thatWasPressed == bindings.showRomajiRb) {
                    settings.romaji = false
                }
                else {
                    settings.primaryForm = false
                }
            }
        }
        else {
            // All four off is repaired by pressed button and kind: clearing translation turns the
            // primary option on; outside challenge translation returns; in challenge the primary
            // option returns unless the primary toggle was cleared, then romaji, kana, then
            // primary are tried by what the unit has.
            if (!settings.furigana && !settings.primaryForm && !settings.romaji && !settings.translation) {
                // if everything is unchecked, we don't know what to ask for; activate one of them
                if (thatWasPressed == secondaryToggle) {
                    settings.furigana = true
                }
                else if (allowUnchecking) {
                    settings.translation = true
                }
                else if (thatWasPressed != primaryToggle) {
                    settings.furigana = true
                }
                else if (unyt.hasRomaji) {
                    settings.primaryForm = true
                }
                else if (unyt.hasKana) {
                    settings.romaji = true
                }
                else {
                    settings.furigana = true
                }
            }
            else if (settings.translation) {
                // Deactivate translation or the other options by request by the student
                if (!allowUnchecking) {
                    // Translation excludes the others: challenge swaps it for the primary option;
                    // otherwise pressing translation clears the rest, while turning on anything
                    // else clears translation, as when checking the primary toggle with
                    // translation on.
                    settings.translation = false
                    settings.furigana = true
                }
                else if (thatWasPressed == secondaryToggle) {
                    settings.furigana = false
                    settings.primaryForm = false
                    settings.romaji = false
                }
                else if (settings.furigana || settings.primaryForm || settings.romaji) {
                    settings.translation = false
                }
            }
        }

        // A null button means the call came from updateVisibility, so the toggles jump straight to
        // their new state without the transition animation.
        val byUser = thatWasPressed != null

        primaryToggle.also {
            it.isChecked = settings.furigana
            if (!byUser) it.jumpDrawablesToCurrentState()
        }

        // Radio and checkbox of each pair get the same value, so whichever set a study kind shows
        // is already consistent.
        bindings.showRomajiRb.also {
            it.isChecked = settings.primaryForm
            if (!byUser) it.jumpDrawablesToCurrentState()
        }

        bindings.showRomajiCb.also {
            it.isChecked = settings.primaryForm
            if (!byUser) it.jumpDrawablesToCurrentState()
        }

        bindings.showKanaRb.also {
            it.isChecked = settings.romaji
            if (!byUser) it.jumpDrawablesToCurrentState()
        }

        bindings.showFuriganaCb.also {
            it.isChecked = settings.romaji
            if (!byUser) it.jumpDrawablesToCurrentState()
        }

        secondaryToggle.also {
            it.isChecked = settings.translation
            if (!byUser) it.jumpDrawablesToCurrentState()
        }

        // Note that settings.primaryForm is tied to the romaji option
        val prefs = Preferences.getInstance(context)
        // The stored preferences take the same crossed names as the click handlers (each named
        // after its toggle); UnytActivity reads them back into the same settings.
        prefs.primaryForm = settings.furigana
        prefs.romaji = settings.primaryForm
        prefs.furigana = settings.romaji
        prefs.translation = settings.translation
    }

    private fun updateFuriganaLabel(context: Context) {
        // Without kana the furigana checkbox is never shown, so its text is left alone.
        if (!unyt.hasKana) return

        // The text follows settings.furigana, which the primary toggle sets, so this label changes
        // when that toggle does.
        bindings.showFuriganaCb.text = if (settings.furigana) {
            context.getString(R.string.show_furigana)
        }
        else {
            context.getString(R.string.show_kana)
        }
    }

    fun updateVisibility(ctx: Context) {
        // Spelling swaps the checkboxes for their radio variants and hides the primary and
        // translation toggles; challenge also hides translation.
        primaryToggle.visibility = if (settings.studyKind == StudyKind.SPELLING) View.GONE else View.VISIBLE
        bindings.showRomajiCb.visibility = if (unyt.hasRomaji && settings.studyKind != StudyKind.SPELLING) View.VISIBLE else View.GONE
        bindings.showRomajiRb.visibility = if (unyt.hasRomaji && settings.studyKind == StudyKind.SPELLING) View.VISIBLE else View.GONE
        bindings.showFuriganaCb.visibility = if (unyt.hasKana && settings.studyKind != StudyKind.SPELLING) View.VISIBLE else View.GONE
        bindings.showKanaRb.visibility = if (unyt.hasKana && settings.studyKind == StudyKind.SPELLING) View.VISIBLE else View.GONE
        secondaryToggle.visibility = if (settings.studyKind != StudyKind.SPELLING && settings.studyKind != StudyKind.CHALLENGE) View.VISIBLE else View.GONE

        val controls = arrayOf(
            primaryToggle,
            bindings.showRomajiRb,
            bindings.showRomajiCb,
            bindings.showKanaRb,
            bindings.showFuriganaCb,
            secondaryToggle
        )

        var anyControlVisible = false
        for (control in controls) if (control.visibility == View.VISIBLE) {
            anyControlVisible = true
            break
        }

        // if all controls are hidden, we hide "what to be shown", and show it again otherwise
        bindings.whatToBeShownLabel.visibility = if (anyControlVisible) View.VISIBLE else View.GONE

        // Runs after the visibility pass so a study kind change at once repairs the settings under
        // the new kind's rules, refreshing checked states without animation.
        updateSettings(ctx, null)
        updateFuriganaLabel(ctx)
    }
}
