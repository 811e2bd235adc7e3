package app.config

import app.course.Deck
import app.course.VocabStore
import app.course.VocabUnit
import app.graphics.ColourInterpolator
import java.io.InputStream

/**
 * Applies one key/value pair at a time. Keys 1001-1016 act on the current topic and 2001-2020
 * on the current unit, so the stream must open a topic (1001) before its own fields, and a
 * unit (2001) before its fields, or the `!!` throws.
 */
class StyleConfigReader(stream: InputStream, private val dirName: String, private val vocab: VocabStore) : ConfigReader(stream) {
    companion object {
    }

    private var topic: Deck? = null
    private var unit: VocabUnit? = null

    /**
     * Starting a new topic clears the unit, so 2002-2020 must follow a fresh 2001 under this
     * topic.
     */
    private fun beginTopic(id: String) {
        topic = vocab.addTopic(id)
        unit = null;
    }

    private fun beginUnit(id: String) {
        // Requires an earlier 1001, since the unit is added under the current topic.
        unit = vocab.addUnit(topic!!, id, VocabStore.UnitKind.BUILTIN)
    }

    override fun setProperty(key: Int, value: String) {
        when (key) {
            1001 -> beginTopic(value)
            1002 -> topic!!.names.setDe(value)
            1003 -> topic!!.names.setEn(value)
            1004 -> topic!!.names.setFr(value)
            1005 -> topic!!.names.setIt(value)
            1006 -> topic!!.names.setJa(value)
            1007 -> topic!!.title = value
            1008 -> topic!!.notice.setDe(value)
            1009 -> topic!!.notice.setEn(value)
            1010 -> topic!!.notice.setFr(value)
            1011 -> topic!!.notice.setIt(value)
            1012 -> topic!!.notice.setJa(value)
            1013 -> topic!!.linkText = value
            1014 -> topic!!.linkUrl = value
            1015 -> topic!!.started = value.toBoolean()
            1016 -> topic!!.colour = ColourInterpolator.parseHex(value)
            2001 -> beginUnit(value);
            2002 -> unit!!.names.setDe(value)
            2003 -> unit!!.names.setEn(value)
            2004 -> unit!!.names.setFr(value)
            2005 -> unit!!.names.setIt(value)
            2006 -> unit!!.names.setJa(value)
            2007 -> unit!!.studyLang = value
            2008 -> unit!!.setPhrases(value.toBoolean())
            2009 -> unit!!.setKana(value.toBoolean())
            2010 -> unit!!.extras.setDe(value)
            2011 -> unit!!.extras.setEn(value)
            2012 -> unit!!.extras.setFr(value)
            2013 -> unit!!.extras.setIt(value)
            2014 -> unit!!.extras.setJa(value)
            2015 -> unit!!.tags = when {
                // An empty value gives an empty list, because `"".split(",")` would give one empty
                // tag.
                value.isEmpty() -> emptyList()
                else -> value.split(",")
            }
            // `toInt()` throws NumberFormatException on non-numeric input, which ends the read.
            2016 -> unit!!.level = value.toInt()
            2017 -> unit!!.goal = value.toInt()
            // Example: dirName "voc_ja_en" and value "basics-1.voc" give "voc_ja_en/basics-1.voc".
            2018 -> unit!!.assetPath = "${dirName}/${value}"
            2019 -> unit!!.setSentences(value.toBoolean())
            2020 -> unit!!.setRomaji(value.toBoolean())
            else -> throw Exception("Key not understood: ${key}")
        }
    }
}
