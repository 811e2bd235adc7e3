package app.random2

import app.random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Random data source backed by the current thread's ThreadLocalRandom.
 */
class ThreadLocalRandomSource(): RandomSource() {
    /**
     * Each call returns the calling thread's own generator, so a Random created on one thread is
     * never shared with another.
     */
    override fun createRandom(): Random = ThreadLocalRandom.current()
}
