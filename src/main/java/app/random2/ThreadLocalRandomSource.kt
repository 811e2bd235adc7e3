package app.random2

import app.random.WrappedRandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Random data source backed by the current thread's ThreadLocalRandom.
 */
class ThreadLocalRandomSource(): WrappedRandomSource() {
    /**
     * Each call returns the calling thread's own generator, so a Random created on one thread is
     * never shared with another.
     */
    override val random: Random get() = ThreadLocalRandom.current()
}
