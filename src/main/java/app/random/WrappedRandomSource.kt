package app.random

import java.util.Random

/** Random source that takes its numbers from the [Random] that a subclass supplies. */
abstract class WrappedRandomSource : RandomSource() {
    abstract val random: Random

    override fun nextInt(): Int = random.nextInt()
    /**
     * limit must be positive, as java.util.Random requires; the result is in 0 until limit.
     */
    override fun nextInt(limit: Int): Int = random.nextInt(limit)
}
