/*
 * Keeps per-word answer statistics for three study modes in a KeyValueStore. For each mode it
 * stores correct and wrong counters and an eight-slot history of recent answers, with 1 for
 * correct, 0 for wrong and the newest first; it also stores the mode of the last answer. Each
 * record call bumps a counter, writes the mode name and pushes the answer into that mode's
 * history. A mode's score blends the lifetime correct ratio with that history through a decaying
 * weighted average. clearWord removes every key the class writes for a word.
 */
package app.study2

import android.content.Context
import app.course.VocabWord

//    -------------------------------------------------------------------------------------------------- [wordStore] Start
class WordStore(ctx: Context) {
    companion object {
        private const val keySuffix_flipThru_answerCorrect = "flipThru.answerCorrect"
        private const val keySuffix_flipThru_answerWrong = "flipThru.answerWrong"
        private const val keySuffix_challenge_answerCorrect = "challenge.answerCorrect"
        private const val keySuffix_challenge_answerWrong = "challenge.answerWrong"
        private const val keySuffix_spelling_answerCorrect = "spelling.answerCorrect"
        private const val keySuffix_spelling_answerWrong = "spelling.answerWrong"
        private const val keySuffix_lastAnswerType = "lastAnswerType"


        /**
         * Suffixes for the history slots, newest first: slot 1 holds the latest answer and slot 8
         * the oldest one kept. The flip-through and spelling arrays use the same layout.
         */
        private val challengeKeys = arrayOf(
            "challenge.answer1",
            "challenge.answer2",
            "challenge.answer3",
            "challenge.answer4",
            "challenge.answer5",
            "challenge.answer6",
            "challenge.answer7",
            "challenge.answer8"
        )

        private val flipThruKeys = arrayOf(
            "flipThru.answer1",
            "flipThru.answer2",
            "flipThru.answer3",
            "flipThru.answer4",
            "flipThru.answer5",
            "flipThru.answer6",
            "flipThru.answer7",
            "flipThru.answer8"
        )

        private val spellingKeys = arrayOf(
            "spelling.answer1",
            "spelling.answer2",
            "spelling.answer3",
            "spelling.answer4",
            "spelling.answer5",
            "spelling.answer6",
            "spelling.answer7",
            "spelling.answer8"
        )
    }

    /**
     * A store named "word"; each key is the word id, a dot and a suffix.
     */
    private val database = KeyValueStore("word", 5, ctx)

    //    ---------------------------------------------------------------------------- [ Helpers] Start
    private fun weightedAverage(first: Float, values: List<Int>) : Float {
        // The ratio gets weight 1, and each non-empty history entry gets 1, 0.95, 0.9025 and so
        // on; the weight shrinks only on entries that are used. Example: ratio 0.5 with history
        // 1,0,1,0 then empty gives (0.5 + 1.9025) / (1 + 3.709875) ≈ 0.51.
        var sum = 0.0f
        var weightAccumulate = 1.0f
        var weightSum = 0.0f
        values.forEach{ value ->
            // Negative entries are empty history slots
            if(value >= 0) {
                sum += weightAccumulate * value
                weightSum += weightAccumulate
                weightAccumulate *= 0.95f
            }
        }
        // With no history the divisor is 1, so the result is just the ratio.
        return (1.0f * first + sum) / (1.0f + weightSum)
    }

    private fun qualifyKey(keySuffix: String, word: VocabWord) = word.id + "." + keySuffix

    /**
     * A missing key falls back to default: 0 for counters and -1 for empty history slots.
     */
    private fun readInt(keySuffix: String, word: VocabWord, default: Int): Int =
        database.readInt(qualifyKey(keySuffix, word)) ?: default

    /**
     * Every caller adds 1 with no max; both are passed on to writeCount.
     */
    private fun saveCount(keySuffix: String, word: VocabWord, add: Int, max: Int?) =
        database.writeCount(qualifyKey(keySuffix, word), add, max)


    /**
     * Slots are walked from last to first so each one is read before it is overwritten; walking
     * upward would copy the new answer into every slot. The old value of slot 8 is dropped.
     */
    private fun pushAnswer(answerKeys: Array<String>, word: VocabWord, answer: Int) {
        // Shift the answer history back by one slot and store the newest answer in the first slot
        for (i in answerKeys.size - 1 downTo 0) {
            if (i > 0) {
                // An empty slot reads as -1 and that -1 is written on, so unfilled slots stay
                // marked empty.
                writeInt(answerKeys[i], word, readInt(answerKeys[i - 1], word, -1))
            } else {
                writeInt(answerKeys[0], word, answer)
            }
        }
    }

    private fun getChallengeAnswers(word: VocabWord) =
        challengeKeys.map { key ->
            readInt(key, word, -1)
        }

    private fun getFlipThruAnswers(word: VocabWord) =
        flipThruKeys.map { key ->
            readInt(key, word, -1)
        }

    private fun getSpellingAnswers(word: VocabWord) =
        spellingKeys.map { key ->
            readInt(key, word, -1)
        }

    private fun writeInt(keySuffix: String, word: VocabWord, value: Int) = database.writeInt(qualifyKey(keySuffix, word), value)
    private fun writeString(keySuffix: String, word: VocabWord, value: String) = database.writeString(qualifyKey(keySuffix, word), value)
    //    ---------------------------------------------------------------------------- [ Helpers] End   =====

    fun getFlipThruCorrect(word: VocabWord) : Int {
        // Counters read 0 for a word that has never been answered.
        return readInt(keySuffix_flipThru_answerCorrect, word, 0)
    }
    fun getFlipThruWrong(word: VocabWord) : Int {
        return readInt(keySuffix_flipThru_answerWrong, word, 0)
    }
    fun getFlipThruTotal(word: VocabWord) : Int {
        return getFlipThruCorrect(word) + getFlipThruWrong(word)
    }
    /**
     * Bumps the counter, then writes the mode, then the history; every record method keeps this
     * order, with 1 for correct and 0 for wrong.
     */
    fun recordFlipThruCorrect(word: VocabWord) {
        saveCount(keySuffix_flipThru_answerCorrect, word, 1, null);
        writeString(keySuffix_lastAnswerType, word, "flipThru");
        pushAnswer(flipThruKeys, word, 1)
    }
    fun recordFlipThruWrong(word: VocabWord) {
        saveCount(keySuffix_flipThru_answerWrong, word, 1, null);
        writeString(keySuffix_lastAnswerType, word, "flipThru");
        pushAnswer(flipThruKeys, word, 0)
    }

    fun getChallengeCorrect(word: VocabWord) : Int {
        return readInt(keySuffix_challenge_answerCorrect, word, 0)
    }
    fun getChallengeWrong(word: VocabWord) : Int {
        return readInt(keySuffix_challenge_answerWrong, word, 0)
    }
    fun getChallengeTotal(word: VocabWord) : Int {
        return getChallengeCorrect(word) + getChallengeWrong(word)
    }
    fun recordChallengeCorrect(word: VocabWord) {
        saveCount(keySuffix_challenge_answerCorrect, word, 1, null);
        writeString(keySuffix_lastAnswerType, word, "challenge");
        pushAnswer(challengeKeys, word, 1)
    }
    fun recordChallengeWrong(word: VocabWord) {
        saveCount(keySuffix_challenge_answerWrong, word, 1, null);
        writeString(keySuffix_lastAnswerType, word, "challenge");
        pushAnswer(challengeKeys, word, 0)
    }

    fun getSpellingCorrect(word: VocabWord) : Int {
        return readInt(keySuffix_spelling_answerCorrect, word, 0)
    }
    fun getSpellingWrong(word: VocabWord) : Int {
        return readInt(keySuffix_spelling_answerWrong, word, 0)
    }
    fun getSpellingTotal(word: VocabWord) : Int {
        return getSpellingCorrect(word) + getSpellingWrong(word)
    }
    fun recordSpellingCorrect(word: VocabWord) {
        saveCount(keySuffix_spelling_answerCorrect, word, 1, null);
        writeString(keySuffix_lastAnswerType, word, "spelling")
        pushAnswer(spellingKeys, word, 1)
    }
    fun recordSpellingWrong(word: VocabWord) {
        saveCount(keySuffix_spelling_answerWrong, word, 1, null);
        writeString(keySuffix_lastAnswerType, word, "spelling");
        pushAnswer(spellingKeys, word, 0)
    }

    /**
     * Returns 0 when there are no answers. Example: a wrong answer then a correct one give ratio
     * 0.5 and history 1,0, so (0.5 + 1) / (1 + 1.95) ≈ 0.508.
     */
    fun getChallengeScore(word: VocabWord) : Float {
        var correct = getChallengeCorrect(word)
        var total = correct + getChallengeWrong(word)
        return if(total > 0) weightedAverage(correct.toFloat()/total, getChallengeAnswers(word)) else 0.0f
    }
    fun getFlipThruScore(word: VocabWord) : Float {
        val correct = getFlipThruCorrect(word)
        val total = correct + getFlipThruWrong(word)
        return if(total > 0) weightedAverage(correct.toFloat()/total, getFlipThruAnswers(word)) else 0.0f
    }
    fun getSpellingScore(word: VocabWord) : Float {
        val correct = getSpellingCorrect(word)
        val total = correct + getSpellingWrong(word)
        return if(total > 0) weightedAverage(correct.toFloat()/total, getSpellingAnswers(word)) else 0.0f
    }

    /**
     * Removes both counters and all eight history slots of each mode, plus the last-answer mode;
     * afterwards the counters read 0 and the scores 0.
     */
    fun clearWord(word: VocabWord) {
        database.remove(qualifyKey(keySuffix_flipThru_answerCorrect, word))
        database.remove(qualifyKey(keySuffix_flipThru_answerWrong, word))
        flipThruKeys.forEach { key ->
            database.remove(qualifyKey(key, word))
        }

        database.remove(qualifyKey(keySuffix_challenge_answerCorrect, word))
        database.remove(qualifyKey(keySuffix_challenge_answerWrong, word))
        challengeKeys.forEach { key ->
            database.remove(qualifyKey(key, word))
        }

        database.remove(qualifyKey(keySuffix_spelling_answerCorrect, word))
        database.remove(qualifyKey(keySuffix_spelling_answerWrong, word))
        spellingKeys.forEach { key ->
            database.remove(qualifyKey(key, word))
        }
        database.remove(qualifyKey(keySuffix_lastAnswerType, word))
    }
}
