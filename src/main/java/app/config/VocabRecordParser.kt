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

    private var currentSection: Session? = null
    private var currentSubsection: Session? = null

    private var currentExample: Profile? = null

    /**
     * Keys are handled in stream order, and each value goes to whichever entry, word, sense,
     * inflection or example was begun most recently. A key that arrives before its begin key
     * throws through the !! operator, and a key outside the table throws an Exception naming it.
     */
    override fun setProperty(key: Int, value: String) {
        when(key) {
            2001 -> verifyUnitId(value)

            // Entry top-level props
            3001 -> beginEntry(value)
            3002 -> currentEntry!!.words.setDe(value)
            3003 -> currentEntry!!.words.setEn(value)
            3004 -> currentEntry!!.words.setEs(value)
            3005 -> currentEntry!!.words.setFr(value)
            3006 -> currentEntry!!.words.setRu(value)

            // Word top-level
            4001 -> beginWord(value)
            4002 -> currentWord!!.marked = value.toBoolean()
            4003 -> currentWord!!.forms.content = value
            4004 -> currentWord!!.pronunciation = value
            4005 -> currentWord!!.exampleSentences.setDe(value)
            4006 -> currentWord!!.exampleSentences.setEn(value)
            4007 -> currentWord!!.exampleSentences.setEs(value)
            4008 -> currentWord!!.exampleSentences.setFr(value)
            4009 -> currentWord!!.exampleSentences.setRu(value)
            4010 -> currentWord!!.note = value
            4011 -> currentWord!!.stats.setDe(value)
            4012 -> currentWord!!.stats.setEn(value)
            4013 -> currentWord!!.stats.setEs(value)
            4014 -> currentWord!!.stats.setFr(value)
            4015 -> currentWord!!.stats.setRu(value)
            4016 -> currentWord!!.jlptLevel = value
            4017 -> currentWord!!.isIgnored = value.toBoolean()

            // Sense
            5001 -> beginSection()
            5002 -> currentSection!!.player.content = value
            5003 -> currentSection!!.label = value
            5004 -> currentSection!!.completed.setDe(value)
            5005 -> currentSection!!.completed.setEn(value)
            5006 -> currentSection!!.completed.setEs(value)
            5007 -> currentSection!!.completed.setFr(value)
            5008 -> currentSection!!.completed.setRu(value)
            5009 -> currentSection!!.pending.setDe(value)
            5010 -> currentSection!!.pending.setEn(value)
            5011 -> currentSection!!.pending.setEs(value)
            5012 -> currentSection!!.pending.setFr(value)
            5013 -> currentSection!!.pending.setRu(value)

            // Inflection table
            6001 -> beginSubsection()
            6002 -> currentSubsection!!.player.content = value
            6003 -> currentSubsection!!.label = value
            6004 -> currentSubsection!!.completed.setDe(value)
            6005 -> currentSubsection!!.completed.setEn(value)
            6006 -> currentSubsection!!.completed.setEs(value)
            6007 -> currentSubsection!!.completed.setFr(value)
            6008 -> currentSubsection!!.completed.setRu(value)
            6009 -> currentSubsection!!.pending.setDe(value)
            6010 -> currentSubsection!!.pending.setEn(value)
            6011 -> currentSubsection!!.pending.setEs(value)
            6012 -> currentSubsection!!.pending.setFr(value)
            6013 -> currentSubsection!!.pending.setRu(value)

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
        // under this entry. The current sense, inflection and example are not cleared and still
        // point at the previous word's objects.
        currentWord = null
    }

    private fun beginWord(value: String) {
        val word = vocab.addWord(unyt, value, UnitKind.BUILTIN)
        // The word's reading holds the id of the entry it was declared under.
        word.reading = currentEntry!!.id
        currentWord = word
    }

    private fun beginSubsection() {
        val sub = Session()
        // Inflection tables append in stream order, so their order in the word follows the record
        // order.
        currentWord!!.inflections.add(sub)
        currentSubsection = sub
    }

    private fun beginSection() {
        val section = Session()
        currentWord!!.senses.add(section)
        currentSection = section
    }

    private fun beginExample() {
        val example = Profile()
        currentWord!!.examples.add(example)
        currentExample = example
    }
}
