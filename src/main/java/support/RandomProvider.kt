package support

import app.base.DefaultFactory
import app.random.RandomSource

/** Supplies the default random source of the platform. */
object RandomProvider {
    /**
     * Each call creates a new factory and a new source.
     */
    fun defaultRandom(): RandomSource = DefaultFactory().createRandomSource()
}
