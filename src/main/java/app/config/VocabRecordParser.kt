package app.config

import app.course.Profile
import app.course.Session
import app.course.VocabStore
import app.course.VocabStore.UnitKind
import app.course.VocabUnit
import app.course.VocabWord
import java.io.InputStream

/**
 * Parser for keyed vocabulary records.
 * Reads the records into an existing VocabUnit.
 */
class VocabRecordParser(stream: InputStream, private val unyt: VocabUnit, private val vocab: VocabStore) : ConfigReader(stream) {

    /**
     * Set by key 3001 and read when a word begins, so every word key 4001 must follow some entry
     * key in the stream, or beginWord throws on the null.
     */
    private var currentEntry: VocabStore.Section? = null
    private var currentWord: VocabWord? = null

    private var currentPhrase: Session? = null
    private var currentSentence: Session? = null

    private var currentExample: Profile? = null

    /**
     * Keys are handled in stream order, and each value goes to whichever entry, word, phrase,
     * sentence or example was begun most recently. A key that arrives before its begin key
     * throws through the !! operator, and a key outside the table throws an Exception naming it.
     */
    override fun setProperty(key: Int, value: String) {
        when(key) {
            2001 -> verifyUnitId(value)

            // Entry top-level props
            3001 -> beginEntry(value)
            3002 -> currentEntry!!.names.setDe(value)
            3003 -> currentEntry!!.names.setEn(value)
            3004 -> currentEntry!!.names.setEs(value)
            3005 -> currentEntry!!.names.setFr(value)
            3006 -> currentEntry!!.names.setRu(value)

            // Word top-level
            4001 -> beginWord(value)
            4002 -> currentWord!!.marked = value.toBoolean()
            4003 -> currentWord!!.forms.content = value
            4004 -> currentWord!!.pronunciation = value
            4005 -> currentWord!!.translation.setDe(value)
            4006 -> currentWord!!.translation.setEn(value)
            4007 -> currentWord!!.translation.setEs(value)
            4008 -> currentWord!!.translation.setFr(value)
            4009 -> currentWord!!.translation.setRu(value)
            4010 -> currentWord!!.note = value
            4011 -> currentWord!!.hint.setDe(value)
            4012 -> currentWord!!.hint.setEn(value)
            4013 -> currentWord!!.hint.setEs(value)
            4014 -> currentWord!!.hint.setFr(value)
            4015 -> currentWord!!.hint.setRu(value)
            4016 -> currentWord!!.jlptLevel = value
            4017 -> currentWord!!.isIgnored = value.toBoolean()

            // Phrase
            5001 -> beginPhrase()
            5002 -> currentPhrase!!.forms.content = value
            5003 -> currentPhrase!!.pronunciation = value
            5004 -> currentPhrase!!.translation.setDe(value)
            5005 -> currentPhrase!!.translation.setEn(value)
            5006 -> currentPhrase!!.translation.setEs(value)
            5007 -> currentPhrase!!.translation.setFr(value)
            5008 -> currentPhrase!!.translation.setRu(value)
            5009 -> currentPhrase!!.hint.setDe(value)
            5010 -> currentPhrase!!.hint.setEn(value)
            5011 -> currentPhrase!!.hint.setEs(value)
            5012 -> currentPhrase!!.hint.setFr(value)
            5013 -> currentPhrase!!.hint.setRu(value)

            // Sentence
            6001 -> beginSentence()
            6002 -> currentSentence!!.forms.content = value
            6003 -> currentSentence!!.pronunciation = value
            6004 -> currentSentence!!.translation.setDe(value)
            6005 -> currentSentence!!.translation.setEn(value)
            6006 -> currentSentence!!.translation.setEs(value)
            6007 -> currentSentence!!.translation.setFr(value)
            6008 -> currentSentence!!.translation.setRu(value)
            6009 -> currentSentence!!.hint.setDe(value)
            6010 -> currentSentence!!.hint.setEn(value)
            6011 -> currentSentence!!.hint.setEs(value)
            6012 -> currentSentence!!.hint.setFr(value)
            6013 -> currentSentence!!.hint.setRu(value)

            // Example sentence
            7001 -> beginExample()
            7002 -> currentExample!!.title = value
            7003 -> currentExample!!.history.setDe(value)
            7004 -> currentExample!!.history.setEn(value)
            7005 -> currentExample!!.history.setEs(value)
            7006 -> currentExample!!.history.setFr(value)
            7007 -> currentExample!!.history.setRu(value)
            7008 -> currentExample!!.summary = value

            else -> throw Exception("Key not understood: $key")
        }
    }

    private fun verifyUnitId(value: String) {
        // The unit id key must match the unit passed in, so records are not read into the wrong
        // unit.
        if(value != unyt.unitId) throw java.lang.IllegalArgumentException("Unexpected unyt id ($value, expected ${unyt.unitId})")
    }

    private fun beginEntry(value: String) {
        currentEntry = vocab.addSection(unyt, value)
        // A new entry clears the current word, so word keys need a fresh 4001 before they apply
        // under this entry. The current phrase, sentence and example are not cleared and still
        // point at the previous word's objects.
        currentWord = null
    }

    private fun beginWord(value: String) {
        val word = vocab.addWord(unyt, value, UnitKind.BUILTIN)
        // The word's sectionId holds the id of the entry it was declared under.
        word.sectionId = currentEntry!!.id
        currentWord = word
    }

    private fun beginSentence() {
        val sentence = Session()
        // Sentences append in stream order, so their order in the word follows the record
        // order.
        currentWord!!.sentences.add(sentence)
        currentSentence = sentence
    }

    private fun beginPhrase() {
        val phrase = Session()
        currentWord!!.phrases.add(phrase)
        currentPhrase = phrase
    }

    private fun beginExample() {
        val example = Profile()
        currentWord!!.examples.add(example)
        currentExample = example
    }
}
