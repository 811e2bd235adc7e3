/*
 * Stores per-unit study state in a KeyValueStore: a cached progress float, a cached rating float
 * and one date per study mode. Each key is the unit id joined to a fixed suffix, so each unit gets
 * its own five entries. Every date write also saves null over both cached floats, and that null is
 * what makes StudyManager recompute them on the next read.
 */
package app.study2

import android.content.Context
import app.course.VocabUnit
import app.study.DateRecord

//    --------------------------------------------------------------------------------------------- [UnitStore] Start
class UnitStore(ctx: Context) {
    companion object {
        private const val keySuffix_studyProgress = "unytStudyProgress"
        private const val keySuffix_rating = "unytRating"
        private const val keySuffix_Date_flipThru = "flipThru.date"
        private const val keySuffix_Date_challenge = "challenge.date"
        private const val keySuffix_Date_spelling = "spelling.date"
    }

    /**
     * A store named "unit"; every helper below reads and writes through it using a key qualified
     * by the unit.
     */
    private val database = KeyValueStore("unit", 5, ctx)

    //    --------------------------------------------------------------------------------------------- [ Helpers] Start
    private fun qualifyKey(keySuffix: String, unit: VocabUnit) = unit.unitId + "." + keySuffix

    /**
     * Callers treat a null result as a cache miss and recompute.
     */
    private fun readFloat(keySuffix: String, unit: VocabUnit): Float? =
        database.readFloat(qualifyKey(keySuffix, unit))

    private fun writeFloat(keySuffix: String, unit: VocabUnit, value: Float?) =
        database.writeFloat(qualifyKey(keySuffix, unit), value)

    private fun readDate(keySuffix: String, unit: VocabUnit): DateRecord? =
        database.readDate(qualifyKey(keySuffix, unit))

    private fun writeDate(keySuffix: String, unit: VocabUnit, value: DateRecord?) =
        database.writeDate(qualifyKey(keySuffix, unit), value)
    //    --------------------------------------------------------------------------------------------- [ Helpers] End   =====

    fun getStudyProgress(unit: VocabUnit) = readFloat(keySuffix_studyProgress, unit)
    /**
     * Nulls both cached floats and keeps all dates.
     */
    fun clearProgress(unit: VocabUnit) {
        saveStudyProgress(unit, null);
        saveRating(unit, null)
    }

    /**
     * Saving null clears the cache; a value is written only after getStudyProgress computes it.
     */
    fun saveStudyProgress(unit: VocabUnit, value: Float?) =
        writeFloat(keySuffix_studyProgress, unit, value)

    fun getRating(unit: VocabUnit) = readFloat(keySuffix_rating, unit)
    fun saveRating(unit: VocabUnit, value: Float?) = writeFloat(keySuffix_rating, unit, value)

    fun getFlipThruDate(unit: VocabUnit) = readDate(keySuffix_Date_flipThru, unit)
    fun getChallengeDate(unit: VocabUnit) = readDate(keySuffix_Date_challenge, unit)
    fun getSpellingDate(unit: VocabUnit) = readDate(keySuffix_Date_spelling, unit)

    /**
     * Stamps a newly built DateRecord for this mode and nulls both cached floats. The challenge
     * and spelling versions do the same with their own keys.
     */
    fun resetFlipThruDate(unit: VocabUnit) {
        writeDate(keySuffix_Date_flipThru, unit, DateRecord());
        saveStudyProgress(unit, null);
        saveRating(unit, null)
    }

    fun resetChallengeDate(unit: VocabUnit) {
        writeDate(keySuffix_Date_challenge, unit, DateRecord());
        saveStudyProgress(unit, null);
        saveRating(unit, null)
    }

    fun resetSpellingDate(unit: VocabUnit) {
        writeDate(keySuffix_Date_spelling, unit, DateRecord());
        saveStudyProgress(unit, null);
        saveRating(unit, null)
    }

    /**
     * Writes the same as resetFlipThruDate, a new DateRecord plus nulls. The challenge and
     * spelling forget methods match their reset versions the same way.
     */
    fun forgetFlipThruDate(unit: VocabUnit) {
        writeDate(keySuffix_Date_flipThru, unit, DateRecord());
        saveStudyProgress(unit, null);
        saveRating(unit, null)
    }
    fun forgetChallengeDate(unit: VocabUnit) {
        writeDate(keySuffix_Date_challenge, unit, DateRecord());
        saveStudyProgress(unit, null);
        saveRating(unit, null)
    }

    fun forgetSpellingDate(unit: VocabUnit) {
        writeDate(keySuffix_Date_spelling, unit, DateRecord());
        saveStudyProgress(unit, null);
        saveRating(unit, null)
    }
}
//    --------------------------------------------------------------------------------------------- [UnitStore] End   =====
