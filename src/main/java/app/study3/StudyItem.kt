package app.study3

import app.course.VocabWord
import app.graphics.Easing
import app.study2.StudyManager
import kotlin.math.max
import kotlin.math.min

class StudyItem(
    val word: VocabWord,
    stats: StudyManager,
    val phraseIndex: Int? = null,
    val sentenceIndex: Int? = null,
) {
    var correctCount = 0
    var wrongCount = 0
    var skipCount = 0

    /*
     * The score is between 0 and 1. Items are sorted ascending by score, so items with a low score
     * appear first in the study session.
     */
    val score: Float

    init {
        val strength = stats.getWordStrength(word)
        // Passed into the lerp chains below, so it must lie in 0..1 to keep the final score in
        // range.
        val wordScore = stats.getWordScore(word)
        val rand = Math.random().toFloat()

        // Level 5 gives 0 and level 0 gives 1, e.g. level 2 gives 0.6; levels outside 0..5 fail
        // the check below.
        val relJlpt = 1f - word.level / 5f
        require(relJlpt in 0f..1f) { "jlptDifficulty out of bounds: $relJlpt" }

        /*
         * Relative length in terms of characters.
         */
        val relLength = when {
            phraseIndex != null -> normalizeLength(word.phrases[phraseIndex].kanji, 15)
            sentenceIndex != null -> normalizeLength(word.sentences[sentenceIndex].kanji, 25)
            else -> normalizeLength(word.secondaryForm, 10)
        }
        require(relLength in 0f..1f) { "relLength out of bounds: $relLength" }

        val relIndex = when {
            phraseIndex != null -> normalizeIndex(phraseIndex, word.phrases.size)
            sentenceIndex != null -> normalizeIndex(sentenceIndex, word.sentences.size)
            else -> 0f // the word itself
        }
        require(relIndex in 0f..1f) { "relIndex out of bounds: $relIndex" }

        score = when {
            strength <= 0f -> {
                // not tested yet
                Easing.applyChain(
                    rand,
                    { l -> Easing.lerp(l, relJlpt, 0.3f) },
                    { l -> Easing.lerp(l, relLength, 0.3f)},
                    { l -> Easing.lerp(l, relIndex, 0.3f)},
                ) * 0.3f + 0.3f // i.e. scores between 0.3 and 0.6
            }

            // Weaker items start near 0 and so sort earlier; the final scale is to 0..0.75.
            strength < 1f -> {
                // tested at least once, but not graduated yet
                Easing.applyChain(
                    strength,
                    { l -> Easing.lerp(l, wordScore, 0.3f) },
                    { l -> Easing.lerp(l, relJlpt, 0.2f) },
                    { l -> Easing.lerp(l, relLength, 0.2f) },
                    { l -> Easing.lerp(l, relIndex, 0.3f) },
                    { l -> Easing.lerp(l, rand, 0.5f) },
                    { l -> l * 0.75f }, // i.e. scores between 0 and 0.75
                )
            }

            else -> {
                // Graduated, strength >= 1. Will get scores >= 0.5
                Easing.applyChain(
                    Easing.lerp(wordScore, rand, 0.38f),
                    { l -> Easing.lerp(l, relJlpt, 0.1f) },
                    { l -> Easing.lerp(l, relLength, 0.1f) },
                    { l -> Easing.lerp(l, relIndex, 0.3f) },
                ) * 0.5f + 0.5f // i.e. scores between 0.5 and 1
            }
        }

        require(score in 0f..1f) { "score out of bounds: $score" }
    }

    /**
     * Ascending order: a lower score sorts earlier in the queue.
     */
    fun compareScore(other: StudyItem): Int = score.compareTo(other.score)

    companion object {
        private fun normalizeIndex(idx: Int, size: Int): Float {
            // A single entry or an empty list gives 0, avoiding division by zero; otherwise the
            // last index maps to 1, e.g. index 2 of 5 gives 0.5.
            return if (size <= 1) 0f else idx.toFloat() / (size - 1)
        }

        private fun normalizeLength(str: String, maxLength: Int): Float {
            // The first character is not counted: one or zero characters give 0, and maxLength + 1
            // or more characters give 1. With 10, a 6-character string gives 5 / 10 = 0.5.
            val length1 = str.length - 1
            val minlength = min(max(length1, 0), maxLength)
            return minlength.toFloat() / maxLength
        }
    }
}
