package app.ui.wordlist

import app.course.VocabWord
import furigana.FuriganaDocument

// Incapsulates a word entry to be displayed in the word list.
class WordEntry(
    private val word: VocabWord,
    private val primaryIndex: Int?,
    private val secondaryIndex: Int?,
) {
    // Empty unless this entry is the plain word itself rather than a sense or inflection.
    fun getPlainText(): String = if (primaryIndex == null && secondaryIndex == null) {
        // Only the plain word shows stats text; senses and inflections return empty here.
        word.stats.preferredReading
    } else {
        ""
    }

    // Empty for the plain word; only senses and inflections have this text.
    fun getIndexedText(): String = if (primaryIndex != null) {
        // primaryIndex is checked first, so it wins when both indices are set. Each index must be
        // within its list's bounds.
        word.senses[primaryIndex].pending.preferredReading
    } else if (secondaryIndex != null) {
        word.inflections[secondaryIndex].pending.preferredReading
    } else {
        ""
    }

    fun getEntryHead(): String = getEntry().kana
    fun getEntryTail(): String = getEntry().kanji
    /**
     * Senses take precedence over inflections, and the plain word's forms are used only when
     * neither index is set.
     */
    fun getEntry(): FuriganaDocument = if (primaryIndex != null) {
        word.senses[primaryIndex].player
    } else if (secondaryIndex != null) {
        word.inflections[secondaryIndex].player
    } else {
        word.forms
    }

    fun getCode(): String = if (primaryIndex != null) {
        word.senses[primaryIndex].label
    } else if (secondaryIndex != null) {
        word.inflections[secondaryIndex].label
    } else {
        // The plain word uses its pronunciation as its code, while senses and inflections use
        // their label.
        word.pronunciation
    }

    fun getNote(): String = if (primaryIndex != null) {
        word.senses[primaryIndex].completed.preferredReading
    } else if (secondaryIndex != null) {
        word.inflections[secondaryIndex].completed.preferredReading
    } else {
        word.exampleSentences.preferredReading
    }

    /**
     * Only the plain word can be marked; senses and inflections always return false.
     */
    fun isMarked(): Boolean = if (primaryIndex == null && secondaryIndex == null) {
        word.isIgnored
    } else {
        false
    }
}
