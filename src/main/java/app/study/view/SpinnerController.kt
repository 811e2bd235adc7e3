/*
 * Drives two study-option spinners: one picks the repetition mode, the other picks which content
 * parts to include, with entries built from what the vocabulary unit holds. Each selection
 * listener writes the new value into the shared StudySettings and into Preferences at once.
 * refreshControls works the other way: it moves each spinner to the position matching the current
 * settings and shows it only for flip-through, otherwise hiding it and resetting settings and
 * preferences to defaults. The constructor fills partIndexes before its first refreshControls
 * call, which reads that map.
 */
package app.study.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.AdapterView
import ch.jalvoria.goigoi.ja_free.R
import app.course.VocabUnit
import app.study.ContentPart
import app.study.Preferences
import app.study.Repetition
import app.study.StudyKind
import app.study.StudySettings
import app.util.ThemeResolver

class SpinnerController(
    private val bindings: StudyOptionsBindings,
    private val settings: StudySettings,
    private val unyt: VocabUnit,
    private val activity: Activity,
) {
    companion object

    /**
     * Holds only the parts this unit offers, so a part without an entry is one the unit cannot
     * show.
     */
    private val partIndexes = mutableMapOf<ContentPart, Int>() // to convert part to spinner index and vice versa

    init {
        val appContext = activity.applicationContext
        val prefs = Preferences.getInstance(appContext)

        bindings.howToStudySpinner.also {
            it.adapter = ThemeResolver.adapterFor(R.array.how_to_study_arr, activity)
            it.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    settings.howToStudy = indexToRepetition(position)
                    prefs.howToStudy = settings.howToStudy
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Do nothing
                }
            }
        }

        bindings.whichPartSpinner.also {
            val partCount = if (unyt.hasPhrases) 2 else 1 // Words always, Phrases optional
            val partNames = mutableListOf<String>()

            partNames.add(appContext.getString(R.string.words_only))
            partIndexes[ContentPart.WORDS] = 0

            if (unyt.hasPhrases) {
                partNames.add(appContext.getString(R.string.include_phrases))
                partIndexes[ContentPart.PHRASES] = 1
            }

            if (unyt.hasSentences) {
                partNames.add(appContext.getString(R.string.include_sentences))
                // partCount is the slot after words and the optional phrases entry: with phrases
                // and sentences, sentences sits at 2; with sentences but no phrases, at 1,
                // matching its place in partNames.
                partIndexes[ContentPart.SENTENCES] = partCount
            }

            it.adapter = ThemeResolver.adapterFor(partNames.toTypedArray(), activity)

            // Note: accessibility hint
            val whichPartLabel = appContext.getString(R.string.which_part)

            it.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // A position with no mapped part falls back to words.
                    val part = partForIndex(position) ?: ContentPart.WORDS
                    settings.whichPart = part
                    prefs.whichPart = settings.whichPart

                    // Note: content description
                    bindings.whichPartSpinner.contentDescription = "$whichPartLabel: ${partNames[position]}"
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Do nothing
                }
            }
        }

        refreshControls(appContext)
    }

    /**
     * Must stay the inverse of indexToRepetition, since adapter positions are the only link
     * between the spinner and the setting.
     */
    private fun repetitionToIndex(r: Repetition) = when (r) {
        Repetition.WORST_CONTINUOUSLY -> 0
        Repetition.EACH_ONCE -> 1
    }

    private fun indexToRepetition(i: Int) = when (i) {
        0 -> Repetition.WORST_CONTINUOUSLY
        1 -> Repetition.EACH_ONCE
        else -> Repetition.WORST_CONTINUOUSLY
    }

    private fun partForIndex(index: Int): ContentPart? {
        // Positions in the map are unique, so at most one entry matches, and an unmapped position
        // gives null.
        return partIndexes.entries.lastOrNull { it.value == index }?.key
    }

    fun refreshControls(ctx: Context) {
        val prefs = Preferences.getInstance(ctx)

        // For any other study kind the hidden spinner's setting is forced back to its default in
        // both settings and preferences.
        if (settings.studyKind == StudyKind.FLIP_THROUGH) {
            val targetPosition = repetitionToIndex(settings.howToStudy)
            bindings.howToStudySpinner.also {
                if (targetPosition != it.selectedItemPosition) {
                    it.setSelection(targetPosition)
                }

                it.visibility = View.VISIBLE
            }
        }
        else {
            bindings.howToStudySpinner.visibility = View.GONE
            settings.howToStudy = Repetition.WORST_CONTINUOUSLY
            prefs.howToStudy = Repetition.WORST_CONTINUOUSLY
        }

        if (settings.studyKind == StudyKind.FLIP_THROUGH && (unyt.hasPhrases || unyt.hasSentences)) {
            // A stored part the unit lacks, such as phrases for a unit without phrases, has no
            // index, so it is replaced by words in settings and preferences and position 0 is
            // used.
            val targetPosition: Int = partIndexes[settings.whichPart] ?: run {
                settings.whichPart = ContentPart.WORDS
                prefs.whichPart = ContentPart.WORDS
                0
            }

            bindings.whichPartSpinner.also {
                if (targetPosition != it.selectedItemPosition) {
                    it.setSelection(targetPosition)
                }

                it.visibility = View.VISIBLE
            }
        }
        else {
            bindings.whichPartSpinner.visibility = View.GONE
            settings.whichPart = ContentPart.WORDS
            prefs.whichPart = ContentPart.WORDS
        }
    }
}
