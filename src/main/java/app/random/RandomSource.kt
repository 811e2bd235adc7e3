package app.random

import support.RandomProvider
import java.io.Serializable

/**
 * Source of random numbers.
 */
public abstract class RandomSource {
  public abstract fun nextInt(): Int
  public abstract fun nextInt(limit: Int): Int

  /**
   * Callers can use RandomSource itself as a source, for example RandomSource.nextInt(10), without
   * creating an instance.
   */
  public companion object Default : RandomSource(), Serializable {
    /** Instance that the companion delegates to. */
    private val shared: RandomSource = RandomProvider.defaultRandom()

    override fun nextInt(): Int = shared.nextInt()
    override fun nextInt(limit: Int): Int = shared.nextInt(limit)
  }
}
