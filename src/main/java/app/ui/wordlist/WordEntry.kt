package app.ui.wordlist

import app.course.VocabWord
import furigana.FuriganaDocument

// Incapsulates a word entry to be displayed on a flip card.
class WordEntry(
    private val word: VocabWord,
    private val phraseIndex: Int?,
    private val sentenceIndex: Int?,
) {
    // Empty unless this entry is the plain word itself rather than a phrase or sentence.
    fun getPlainText(): String = if (phraseIndex == null && sentenceIndex == null) {
        // Only the plain word shows hint text; phrases and sentences return empty here.
        word.hint.preferredReading
    } else {
        ""
    }

    // Empty for the plain word; only phrases and sentences have this text.
    fun getIndexedText(): String = if (phraseIndex != null) {
        // phraseIndex is checked first, so it wins when both indices are set. Each index must be
        // within its list's bounds.
        word.phrases[phraseIndex].hint.preferredReading
    } else if (sentenceIndex != null) {
        word.sentences[sentenceIndex].hint.preferredReading
    } else {
        ""
    }

    fun getKana(): String = getForms().kana
    fun getKanji(): String = getForms().kanji
    /**
     * Phrases take precedence over sentences, and the plain word's forms are used only when
     * neither index is set.
     */
    fun getForms(): FuriganaDocument = if (phraseIndex != null) {
        word.phrases[phraseIndex].forms
    } else if (sentenceIndex != null) {
        word.sentences[sentenceIndex].forms
    } else {
        word.forms
    }

    fun getPronunciation(): String = if (phraseIndex != null) {
        word.phrases[phraseIndex].pronunciation
    } else if (sentenceIndex != null) {
        word.sentences[sentenceIndex].pronunciation
    } else {
        word.pronunciation
    }

    fun getTranslation(): String = if (phraseIndex != null) {
        word.phrases[phraseIndex].translation.preferredReading
    } else if (sentenceIndex != null) {
        word.sentences[sentenceIndex].translation.preferredReading
    } else {
        word.translation.preferredReading
    }

    /**
     * Only the plain word can be ignored; phrases and sentences always return false.
     */
    fun isIgnored(): Boolean = if (phraseIndex == null && sentenceIndex == null) {
        word.isIgnored
    } else {
        false
    }
}
