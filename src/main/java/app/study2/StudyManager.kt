/*
 * Records study answers and keeps derived unit scores. Each mark call updates the word's counters
 * in WordStore, stamps the unit's mode date and drops its cached progress and rating in UnitStore,
 * then reports the mode to the ProgressTracker. Unit progress and rating are computed only when
 * read and then cached until the next answer for that unit clears them. Bulk clears and replays
 * run on a new thread and post their callback to the main looper. One instance is built by the
 * first getInstance call and shared after that.
 */
package app.study2

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.course.VocabStore
import app.course.VocabUnit
import app.course.VocabWord
import app.study.DateRecord
import app.graphics.Easing

class StudyManager private constructor(context: Context){

    private val database: VocabStore = VocabStore.getOrCreate(context)
    /**
     * Receives one report per recorded answer, and handles reset, save, naming and per-record
     * scores.
     */
    private val tracker: ProgressTracker = ProgressTracker(context)
    private val wordStore = WordStore(context)
    private val unitStore = UnitStore(context)

    /**
     * Passed to tracker.report; each mark method sends the value matching the mode it records.
     */
    enum class UpdateReason { FLIPTHRU, SPELLING, CHALLENGE, BOTTOM_SHEET }

    //    -------------------------------------------------------------------------------------------------- [Word Update] Start =====
    fun markFlipThruCorrect(word: VocabWord, unit: VocabUnit) {
        // The unit date write also clears the unit's cached progress and rating, so the next read
        // recomputes them from the new counts.
        wordStore.recordFlipThruCorrect(word)
        unitStore.resetFlipThruDate(unit)
        reportChange(UpdateReason.FLIPTHRU)
    }

    fun markFlipThruWrong(word: VocabWord, unit: VocabUnit) {
        wordStore.recordFlipThruWrong(word)
        unitStore.forgetFlipThruDate(unit)
        reportChange(UpdateReason.FLIPTHRU)
    }

    fun markChallengeCorrect(word: VocabWord, unit: VocabUnit) {
        wordStore.recordChallengeCorrect(word)
        unitStore.resetChallengeDate(unit)
        reportChange(UpdateReason.CHALLENGE)
    }

    fun markChallengeWrong(word: VocabWord, unit: VocabUnit) {
        wordStore.recordChallengeWrong(word)
        unitStore.forgetChallengeDate(unit)
        reportChange(UpdateReason.CHALLENGE)
    }

    fun markSpellingCorrect(word: VocabWord, unit: VocabUnit) {
        wordStore.recordSpellingCorrect(word)
        unitStore.resetSpellingDate(unit)
        reportChange(UpdateReason.SPELLING)
    }

    fun markSpellingWrong(word: VocabWord, unit: VocabUnit) {
        wordStore.recordSpellingWrong(word)
        unitStore.forgetSpellingDate(unit)
        reportChange(UpdateReason.SPELLING)
    }

    fun reset() {
        // Only the tracker is reset; stored word answers and unit caches stay as they are.
        tracker.reset()
    }

    fun resetUnitProgress(unit: VocabUnit) {
        // Clears only the cached progress and rating; answers and dates stay, so the next read
        // rebuilds them.
        unitStore.clearProgress(unit)
    }

    fun save() {
        tracker.save()
    }

    fun getTrackerName() : String = tracker.name()

    fun reportChange(reason: UpdateReason) {
        tracker.report(reason)
    }

    /**
     * Fills the progress cache, because getStudyProgress computes and stores a value for any unit
     * that has none.
     */
    fun refreshScores() {
        // Fill the cached study progress of at most 30 units
        var remainingUnits = 30

        decks@ for (deck in database.topics) {
            for (unit in deck.cardIterator()) {
                this.getStudyProgress(unit)
                // The pre-decrement counts the unit just visited: from 30, the 30th unit reaches 0
                // and ends both loops.
                if (--remainingUnits <= 0) {
                    break@decks
                }
            }
        }
    }

    fun clearUnitAsync(unit: VocabUnit, callback: Runnable) {
        val runnable = Runnable {
            for (word in unit.snapshotWords()) {
                wordStore.clearWord(word)
                try {
                    // Pauses 10 ms and runs a GC after each word; an interrupt only ends that
                    // pause, and the loop goes on.
                    Thread.sleep(10)
                } catch (ex: InterruptedException) {
                } finally {
                    System.gc()
                }
            }
            // The caches are cleared only after all words, so a read during the loop still sees
            // the old values.
            unitStore.saveStudyProgress(unit, null)
            unitStore.saveRating(unit, null)
            Handler(Looper.getMainLooper()).post(callback)
        }
        // Run on a background thread
        Thread(runnable).start()
    }

    /**
     * Clears one word and replays flip-through answers; a null or non-positive count replays
     * nothing. Each replay goes through a markFlipThru method, so the tracker gets one report per
     * answer.
     */
    fun applyUpdatesAsync(word: VocabWord, unit: VocabUnit, updateRight: Int?, updateWrong: Int?, callback: () -> Unit) {
        val runnable = Runnable {
            wordStore.clearWord(word)
            unitStore.saveStudyProgress(unit, null)
            unitStore.saveRating(unit, null)
            if(updateWrong != null) {
                // Wrong answers are replayed first, so correct ones fill the newest history slots:
                // updateWrong=2, updateRight=3 gives history 1,1,1,0,0, newest first.
                for(i in 0 until updateWrong) {
                    this.markFlipThruWrong(word, unit)
                }
            }
            if(updateRight != null) {
                for(i in 0 until updateRight) {
                    this.markFlipThruCorrect(word, unit)
                }
            }
            Handler(Looper.getMainLooper()).post { callback() }
        }
        // Run on a background thread
        Thread(runnable).start()
    }

    /**
     * Averages the mode scores, weighted by each mode's answer count. Example: flip-through has 4
     * answers scoring 0.5 and spelling has 1 scoring 1.0, which gives (2 + 1) / 5 = 0.6. A word
     * with no answers scores 0.
     */
    fun getWordScore(word: VocabWord) : Float {
        var sumWeights = 0
        var sumWeightedScores = 0.0f

        var cnt = wordStore.getFlipThruTotal(word)
        var val2 = wordStore.getFlipThruScore(word)
        if(cnt > 0) {
            sumWeights += cnt
            sumWeightedScores += cnt * val2
        }

        cnt = wordStore.getChallengeTotal(word)
        val2 = wordStore.getChallengeScore(word)
        if(cnt > 0) {
            sumWeights += cnt
            sumWeightedScores += cnt * val2
        }

        cnt = wordStore.getSpellingTotal(word)
        val2 = wordStore.getSpellingScore(word)
        if(cnt > 0) {
            sumWeights += cnt
            sumWeightedScores += cnt * val2
        }

        return if (sumWeights > 0) sumWeightedScores / sumWeights else 0.0f
    }
    fun getTotalAnswers(word: VocabWord) : Int {
        return wordStore.getFlipThruTotal(word) + wordStore.getChallengeTotal(word) + wordStore.getSpellingTotal(word)
    }
    /**
     * Each mode's answer count is divided by 5, so 5 answers give an input of 1.0. Only the counts
     * matter here, not whether the answers were right.
     */
    fun getWordStrength(word: VocabWord) : Float {
        val weight = 5.0f
        val flipThruTotal = wordStore.getFlipThruTotal(word)
        val challengeTotal = wordStore.getChallengeTotal(word)
        val spellingTotal = wordStore.getSpellingTotal(word)
        return (Easing.combine(Easing.ease(flipThruTotal / weight), Easing.ease(challengeTotal / weight), Easing.ease(spellingTotal / weight)))
    }

    //    -------------------------------------------------------------------------------------------------- [Word Update] End   =====

    //    -------------------------------------------------------------------------------------------------- [Unit Status] Start =====
    fun getLatestDate(unit: VocabUnit) : DateRecord? {
        // Nulls sort first and earlier dates before later ones, so the head is the earliest date,
        // or null if any mode has no date.
        return listOf(
            unitStore.getFlipThruDate(unit),
            unitStore.getChallengeDate(unit),
            unitStore.getSpellingDate(unit)
        ).sortedWith { date1, date2 ->
            when {
                date1 == null && date2 == null -> 0
                date1 == null -> -1
                date2 == null -> 1
                date1.isBefore(date2) -> -1
                date2.isBefore(date1) -> 1
                else -> 0
            }
        }.first()
    }
    /**
     * Blends 20% of the weakest word's strength with 80% of the mean. Example: strengths 0.5 and
     * 1.0 give 0.1 + 0.6 = 0.7.
     */
    private fun getUnitEstimate(unit: VocabUnit) : Float {
        val wordCount = unit.countWords()
        if(wordCount <= 0) return 0.0f
        var estimate = 0.0f
        var lowestEst: Float = Float.MAX_VALUE
        unit.forEachWord() { word ->
            val wordValue = this.getWordStrength(word)
            estimate += wordValue
            if(lowestEst > wordValue) lowestEst = wordValue
        }
        if(estimate <= 0.0f) return 0.0f
        return (0.2f * lowestEst + 0.8f * (estimate / wordCount))
    }

    fun getStudyProgress(unit: VocabUnit) : Float {
        val ratingValue = unitStore.getStudyProgress(unit)
        if (ratingValue != null) return ratingValue
        // An empty unit returns 0 without caching.
        if(unit.countWords() == 0) return 0.0f
        val unitEstimate =  getUnitEstimate(unit)
        // Stays cached until a mark call or a clear on this unit saves null over it.
        unitStore.saveStudyProgress(unit, unitEstimate)
        return unitEstimate
   }
    fun getUnitRating(unit: VocabUnit) : Float {
        val unitValue = unitStore.getRating(unit)
        if (unitValue != null) return unitValue
        if(unit.countWords() == 0) return 0.0f
        // Weighted average of the word scores in the unit
        var r = getAverageWordScore(unit)
        unitStore.saveRating(unit, r)
        return r
    }
    fun getRecordScore(record: DateRecord) : Float {
        return tracker.recordScore(record)
    }

    /**
     * Uses the same 20/80 blend of lowest and mean as getUnitEstimate, but over word scores.
     */
    private fun getAverageWordScore(unit: VocabUnit) : Float {
        var rating = 0.0f
        var wordCount = 0
        var lowestRating = Float.MAX_VALUE
        unit.forEachWord() { word ->
            val wordValue = this.getWordScore(word)
            rating += wordValue
            ++wordCount
            if(lowestRating > wordValue) lowestRating = wordValue
        }
        if(wordCount <= 0) return 0.0f
        rating = rating / wordCount
        // Keep the unit below 0.98 while any of its words is below 0.98
        var returnRating = (0.2f * lowestRating + 0.8f * rating)
        // Example: scores 1.0, 1.0, 1.0, 1.0 and 0.97 give 0.194 + 0.7952 = 0.9892, which is
        // capped to 0.97.
        if (returnRating >= 0.98f && lowestRating < 0.98f) returnRating = 0.97f
        return returnRating
    }

    //    -------------------------------------------------------------------------------------------------- [Unit Status] End   =====
    //    -------------------------------------------------------------------------------------------------- [Singleton]   Start =====
    companion object {

        private var instance: StudyManager? = null

        val hasInstance: Boolean
            get() {
                return instance != null
            }

        /**
         * The first caller's context builds the instance; contexts passed in later are ignored.
         */
        fun getInstance(ctx: Context): StudyManager {
            var manager = instance
            if (manager == null) {
                manager = StudyManager(ctx)
                instance = manager
            }
            return manager
        }
    }

    //    -------------------------------------------------------------------------------------------------- [Singleton]   End   =====
}
