/*
 * Wraps a BufferedReader as a lazy sequence whose iterator reads one line ahead in hasNext and
 * returns it in next. Every iterator reads from the same reader, so lines taken by one are gone
 * for the others.
 */
package app.io

import java.io.BufferedReader

/**
 * A sequence that returns the lines for a BufferedReader.
 */
@PublishedApi
internal class LineIterable(private val reader: BufferedReader): Sequence<String> {
    override fun iterator(): Iterator<String> {
        return object: Iterator<String> {
            private var nextValue: String? = null
            private var done = false

            override fun next(): String {
                if (!hasNext()) {
                    throw NoSuchElementException()
                }
                val e = nextValue
                nextValue = null
                return e!!
            }

            override fun hasNext(): Boolean {
                // Once readLine returns null, done blocks any further reads, so repeated hasNext
                // calls at the end stay false.
                if (nextValue == null && !done) {
                    nextValue = reader.readLine()
                    if (nextValue == null) {
                        done = true
                    }
                }
                return nextValue != null
            }
        }
    }
}
