package app.random

import java.util.Random

/**
 * Random source that keeps a separate [Random] for each thread.
 */
internal class RandomHolder : WrappedRandomSource() {
    private val implStorage = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
    /**
     * Each thread lazily gets its own Random on first access, so threads never share or contend on
     * one instance.
     */
    override val random: Random get() = implStorage.get()
}
