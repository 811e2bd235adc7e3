package app.ui.wordlist

import app.course.VocabWord
import furigana.FuriganaDocument

// Incapsulates a word entry to be displayed in the word list.
class WordEntry(
    private val word: VocabWord,
    private val primaryIndex: Int?,
    private val secondaryIndex: Int?,
) {
    // Empty unless this entry is the plain word itself rather than a phrase or sentence.
    fun getPlainText(): String = if (primaryIndex == null && secondaryIndex == null) {
        // Only the plain word shows hint text; phrases and sentences return empty here.
        word.hint.preferredReading
    } else {
        ""
    }

    // Empty for the plain word; only phrases and sentences have this text.
    fun getIndexedText(): String = if (primaryIndex != null) {
        // primaryIndex is checked first, so it wins when both indices are set. Each index must be
        // within its list's bounds.
        word.phrases[primaryIndex].hint.preferredReading
    } else if (secondaryIndex != null) {
        word.sentences[secondaryIndex].hint.preferredReading
    } else {
        ""
    }

    fun getEntryHead(): String = getEntry().kana
    fun getEntryTail(): String = getEntry().kanji
    /**
     * Phrases take precedence over sentences, and the plain word's forms are used only when
     * neither index is set.
     */
    fun getEntry(): FuriganaDocument = if (primaryIndex != null) {
        word.phrases[primaryIndex].forms
    } else if (secondaryIndex != null) {
        word.sentences[secondaryIndex].forms
    } else {
        word.forms
    }

    fun getCode(): String = if (primaryIndex != null) {
        word.phrases[primaryIndex].pronunciation
    } else if (secondaryIndex != null) {
        word.sentences[secondaryIndex].pronunciation
    } else {
        // The plain word uses its pronunciation as its code, while phrases and sentences use
        // their label.
        word.pronunciation
    }

    fun getNote(): String = if (primaryIndex != null) {
        word.phrases[primaryIndex].translation.preferredReading
    } else if (secondaryIndex != null) {
        word.sentences[secondaryIndex].translation.preferredReading
    } else {
        word.translation.preferredReading
    }

    /**
     * Only the plain word can be marked; phrases and sentences always return false.
     */
    fun isMarked(): Boolean = if (primaryIndex == null && secondaryIndex == null) {
        word.isIgnored
    } else {
        false
    }
}
