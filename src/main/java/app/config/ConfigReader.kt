package app.config

import java.io.InputStream

/**
 * Reads keyed records, one `key=value` per line in UTF-8, and hands each to setProperty in stream
 * order. Blank lines are skipped; the value is everything after the first '='.
 */
abstract class ConfigReader(private val stream: InputStream) {
    abstract fun setProperty(key: Int, value: String)

    fun read() {
        stream.bufferedReader(Charsets.UTF_8).forEachLine { line ->
            if (line.isNotBlank()) {
                val eq = line.indexOf('=')
                // The line must contain '=' and its key must parse as an Int, or this throws; the
                // value is not trimmed.
                setProperty(line.substring(0, eq).trim().toInt(), line.substring(eq + 1))
            }
        }
    }
}
