package app.config

import app.course.Deck
import app.course.VocabStore
import app.course.VocabUnit
import app.graphics.ColourInterpolator
import java.io.InputStream

/**
 * Applies one key/value pair at a time. Keys 1001-1016 act on the current base style and 2001-2020
 * on the current override, so the stream must open a base (1001) before its own fields, and an
 * override (2001) before its fields, or the `!!` throws.
 */
class StyleConfigReader(stream: InputStream, private val basePath: String, private val vocab: VocabStore) : ConfigReader(stream) {
    companion object {
    }

    private var baseStyle: Deck? = null
    private var overrideStyle: VocabUnit? = null

    /**
     * Starting a new base clears the override, so 2002-2020 must follow a fresh 2001 under this
     * base.
     */
    private fun loadBaseStyle(id: String) {
        baseStyle = vocab.addTopic(id)
        overrideStyle = null;
    }

    private fun loadOverrideStyle(id: String) {
        // Requires an earlier 1001, since the unit is added under the current base.
        overrideStyle = vocab.addUnit(baseStyle!!, id, VocabStore.UnitKind.BUILTIN)
    }

    override fun setProperty(key: Int, value: String) {
        when (key) {
            1001 -> loadBaseStyle(value)
            1002 -> baseStyle!!.stats.setDe(value)
            1003 -> baseStyle!!.stats.setEn(value)
            1004 -> baseStyle!!.stats.setFr(value)
            1005 -> baseStyle!!.stats.setIt(value)
            1006 -> baseStyle!!.stats.setJa(value)
            1007 -> baseStyle!!.title = value
            1008 -> baseStyle!!.extras.setDe(value)
            1009 -> baseStyle!!.extras.setEn(value)
            1010 -> baseStyle!!.extras.setFr(value)
            1011 -> baseStyle!!.extras.setIt(value)
            1012 -> baseStyle!!.extras.setJa(value)
            1013 -> baseStyle!!.subtitle = value
            1014 -> baseStyle!!.note = value
            1015 -> baseStyle!!.started = value.toBoolean()
            1016 -> baseStyle!!.status = ColourInterpolator.parseHex(value)
            2001 -> loadOverrideStyle(value);
            2002 -> overrideStyle!!.notes.setDe(value)
            2003 -> overrideStyle!!.notes.setEn(value)
            2004 -> overrideStyle!!.notes.setFr(value)
            2005 -> overrideStyle!!.notes.setIt(value)
            2006 -> overrideStyle!!.notes.setJa(value)
            2007 -> overrideStyle!!.title = value
            2008 -> overrideStyle!!.hidden = value.toBoolean()
            2009 -> overrideStyle!!.locked = value.toBoolean()
            2010 -> overrideStyle!!.extras.setDe(value)
            2011 -> overrideStyle!!.extras.setEn(value)
            2012 -> overrideStyle!!.extras.setFr(value)
            2013 -> overrideStyle!!.extras.setIt(value)
            2014 -> overrideStyle!!.extras.setJa(value)
            2015 -> overrideStyle!!.tags = when {
                // An empty value gives an empty list, because `"".split(",")` would give one empty
                // tag.
                value.isEmpty() -> emptyList()
                else -> value.split(",")
            }
            // `toInt()` throws NumberFormatException on non-numeric input, which ends the read.
            2016 -> overrideStyle!!.level = value.toInt()
            2017 -> overrideStyle!!.goal = value.toInt()
            // Example: basePath "styles" and value "a.png" give "styles/a.png".
            2018 -> overrideStyle!!.label = "${basePath}/${value}"
            2019 -> overrideStyle!!.optional = value.toBoolean()
            2020 -> overrideStyle!!.reviewed = value.toBoolean()
            else -> throw Exception("Key not understood: ${key}")
        }
    }
}
