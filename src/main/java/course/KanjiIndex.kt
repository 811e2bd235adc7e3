package course

import android.content.Context
import app.course.VocabStore
import app.course.VocabWord
import furigana.JapaneseChars
import furigana.isKanji

/**
 * Distractor letters for the spelling keyboard, drawn from the words loaded in the VocabStore and
 * topped up from the kana sets.
 */
class KanjiIndex private constructor(private val vocab: VocabStore) {
    companion object {
        /**
         * Created on the first call and kept; it holds the VocabStore of the first context passed.
         */
        private var instance: KanjiIndex? = null

        fun getInstance(ctx: Context): KanjiIndex {
            return instance ?: KanjiIndex(VocabStore.getOrCreate(ctx)).also { instance = it }
        }
    }

    /** Builtin units load their words when opened, so this is read anew for every question. */
    private fun loadedWords(): List<VocabWord> {
        val words = ArrayList<VocabWord>()
        for (topic in vocab.topics) {
            for (unyt in topic.cardIterator()) {
                unyt.forEachWord { words.add(it) }
            }
        }
        return words
    }

    /** The first [count] distinct letters of [candidates] that are not in [exclude]. */
    private fun draw(count: Int, exclude: Set<Char>, candidates: List<Char>): MutableSet<Char> {
        // A LinkedHashSet drops repeats and keeps the order of candidates, so the shuffle decides
        // which letters win.
        val result = LinkedHashSet<Char>()
        for (c in candidates) {
            // With count 0 the result is empty.
            if (result.size >= count) break
            if (c !in exclude) result.add(c)
        }
        return result
    }

    /**
     * Kanji of the written forms of the other loaded words (not [wordId]). Kanji of words whose
     * reading shares a kana with [primaryForm] come first, being the easier to confuse; when the
     * vocabulary has too few kanji the rest are hiragana, like the okurigana of the written forms.
     */
    fun findKanji(wordId: String, count: Int, exclude: Set<Char>, primaryForm: String): Set<Char> {
        val similar = ArrayList<Char>()
        val other = ArrayList<Char>()
        for (word in loadedWords()) {
            if (word.id == wordId) continue
            // A word counts as similar when any character of its primary form occurs in
            // primaryForm.
            val target = if (word.primaryForm.any { it in primaryForm }) similar else other
            word.secondaryForm.filter(::isKanji).toCollection(target)
        }

        // Each group is shuffled on its own, so similar kanji always come before the others.
        val result = draw(count, exclude, similar.shuffled() + other.shuffled())
        if (result.size < count) {
            // Drawn letters are added to the exclusions so nothing repeats; the result can still
            // be short if too few hiragana remain.
            result.addAll(hiraganaDistractors(count - result.size, exclude + result))
        }
        return result
    }

    /** Kana of the loaded words' readings first, in random order, then any of [chars]. */
    private fun drawKana(count: Int, exclude: Set<Char>, chars: Set<Char>): Set<Char> {
        // A kana used in several words appears several times, which makes it more likely to be
        // drawn first.
        val fromVocab = loadedWords().flatMap { w -> w.primaryForm.filter { it in chars }.toList() }
        return draw(count, exclude, fromVocab.shuffled() + chars.shuffled())
    }

    fun hiraganaDistractors(count: Int, exclude: Set<Char>) = drawKana(count, exclude, JapaneseChars.hiragana.chars)

    fun katakanaDistractors(count: Int, exclude: Set<Char>) = drawKana(count, exclude, JapaneseChars.katakana.chars)
}
