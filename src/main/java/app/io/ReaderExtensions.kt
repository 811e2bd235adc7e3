package app.io

import java.io.BufferedReader

/**
 * Returns the lines of this reader as a sequence that can be iterated only once.
 */
fun BufferedReader.lineSequence(): Sequence<String> {
    // constrainOnce makes a second iterator() call throw IllegalStateException, because the reader
    // can be consumed only once.
    return LineIterable(this).constrainOnce()
}
