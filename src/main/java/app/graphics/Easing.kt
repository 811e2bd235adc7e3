package app.graphics

import kotlin.math.PI
import kotlin.math.sin

object Easing {
  /**
   * Bias function [0..1] -> [0..1]
   *
   * @param x is the value to be converted [0..1].
   * @param bias is the amount of bias [0..1].
   */
  fun bias(x: Double, bias: Double) = (bias - 1.0) * bias / (bias - x) + 1.0 - bias

  /**
   * Calls bias(x: Double, bias: Double) with Float arguments.
   */
  fun biasFloat(x: Float, bias: Float) = bias(x.toDouble(), bias.toDouble()).toFloat()

  /**
   * Inverse bias function [0..1] -> [0..1]
   *
   * @param x is the value to be converted [0..1].
   * @param bias is the amount of bias [0..1].
   */
  fun inverseBias(x: Double, bias: Double): Double {
    // Like bias, this maps 0 to 0 and 1 to 1. The divisor is zero when x == 1 - bias.
    return bias - (bias - 1.0) * bias / (bias - (1.0 - x))
  }

  /**
   * Calls inverseBias(x: Double, bias: Double) with Float arguments.
   */
  fun inverseBiasFloat(x: Float, bias: Float) = inverseBias(x.toDouble(), bias.toDouble()).toFloat()

  /**
   * Inverse lerp function [start..end] -> [0..1]
   *
   * If x <= start, the result is 0.0. If x >= end, the result is 1.0.
   *
   * @param x the value to be converted. Must be a t value between start and end, otherwise clamped
   * to [0..1].
   * @param start the start value
   * @param end the end value
   * @return s, with 0 <= s <= 1 and x == (1 - s) * start + s * end.
   */
  fun inverseLerp(x: Double, start: Double, end: Double = 1.0) = when {
    // These two checks catch every x when start >= end, so the division below never sees a zero
    // width. Example: inverseLerp(2.5, 2.0, 4.0) = 0.25.
    x <= start -> 0.0
    x >= end -> 1.0
    else -> (x - start) / (end - start)
  }

  /**
   * Calls inverseLerp(x: Double, start: Double, end: Double) with Float arguments.
   */
  fun inverseLerpFloat(x: Float, start: Float, end: Float = 1.0f) =
    inverseLerp(x.toDouble(), start.toDouble(), end.toDouble()).toFloat()

  /**
   * Linearly interpolates between a and b.
   *
   * @param a is the "left" value, returned at t == 0.
   * @param b is the "right" value, returned at t == 1
   * @param t is the temporal position [0..1]
   */
  fun lerp(a: Float, b: Float, t: Float) = (1.0f - t) * a + t * b

  /**
   * Returns the maximum value in the list args.
   */
  fun max(vararg args: Float): Float {
    // With no arguments this returns NEGATIVE_INFINITY. NaN arguments are never picked, because
    // comparisons with NaN are false.
    var maxValue = Float.NEGATIVE_INFINITY // smallest possible value of a float
    for (t in args) if (t > maxValue) maxValue = t
    return maxValue
  }

  /**
   * Circular function: sin(2 * PI * t) [0..1] -> [-1..1]
   *
   * @param t the time value [0..1].
   */
  fun sine(t: Double) = sin(t * 2.0 * PI)

  /**
   * Calls sine(t: Double) with a Float argument.
   */
  fun sineFloat(t: Float) = sine(t.toDouble()).toFloat()

  /**
   * Returns a random number [0..1]
   */
  fun random01() = Math.random().toFloat()

  /**
   * Returns a random integer from [min..max-1]
   */
  fun randomInt(min: Int, max: Int) = min + ((max - min) * random01()).toInt()

  /**
   * Clamps the value to the given range.
   */
  fun clampInt(x: Int, min: Int, max: Int) = when {
    // If min > max, min wins because it is tested first.
    x <= min -> min
    x >= max -> max
    else -> x
  }

  /**
   * Easing function [0..1] -> [0..1] based on a sine S curve.
   *
   * @param x is the input [0..1].
   * @param amount controls the shape. Values up to 1 blend between linear motion (0) and the sine
   * curve (1). Greater values make the curve steeper around the middle.
   */
  fun easeInOut(x: Double, amount: Double): Double {
    // An S curve with 0 -> 0, 0.5 -> 0.5 and 1 -> 1; at x = 0, sin(-PI/2) = -1 gives 0.
    val full = (Math.sin((x - 0.5) * PI) + 1.0) / 2.0
    // amount = 0 returns x unchanged, and amount = 1 returns the pure curve.
    if (amount <= 1.0) {
      return amount * full + (1.0 - amount) * x
    }
    else {
      // Pushes the curve away from the middle towards 0 and 1.
      val f = full - 0.5
      // Ends stay at 0 and 1, and the middle stays at 0.5. With amount 2 and full 0.75: f = 0.25,
      // 1 - 0.5^2 = 0.75, so the result is (0.75 + 1) / 2 = 0.875.
      return (Math.signum(f) * (1 - Math.pow(1.0 - 2 * Math.abs(f), amount)) + 1) / 2.0
    }
  }

  /**
   * Composes multiple functions.
   *
   * @param funs is a list of functions. They will be called from left to right.
   * @param x is the input for the first function in the list. Its output will be the input for the
   *     function on the right, etc.
   * @return the output of the last function in the list.
   */
  fun <T> applyChain(x: T, vararg funs: (T) -> T): T {
    // With no functions this returns x unchanged.
    return compose(*funs)(x)
  }

  /**
   * Composes multiple functions.
   *
   * @param funs is a list of functions. They will be called from left to right.
   * @return a function that passes its input through all functions in turn.
   */
  fun <T> compose(vararg funs: (T) -> T): (T) -> T = { x: T ->
    var result = x
    for (fn in funs) result = fn(result)
    result
  }

  /**
   * Clamps a float to the given range.
   */
  fun clampFloat(x: Float, min: Float, max: Float) = when {
    // NaN fails both tests and is returned unchanged.
    x <= min -> min
    x >= max -> max
    else -> x
  }

  /**
   * Clamps x to the range [0..1].
   */
  fun clamp01(x: Float) = clampFloat(x, 0f, 1f)

  /**
   * 0 until x reaches start, then linear up to 1 at x = 1.
   */
  fun rampFrom(x: Float, start: Float) = clamp01((x - start) / (1f - start))

  /**
   * Ease-in for fades: slow start, 0 -> 0 and 1 -> 1; a greater amount starts slower.
   */
  fun fadeProgress(t: Float, amount: Float) = Math.pow(clamp01(t).toDouble(), amount.toDouble()).toFloat()

  /**
   * Ease-out for moves: fast start, 0 -> 0 and 1 -> 1; a greater amount ends softer.
   */
  fun moveProgress(t: Float, amount: Float) = 1f - fadeProgress(1f - t, amount)

  /**
   * Ease-out that passes 1 briefly before it settles at exactly 1 for t = 1; amount sets how far.
   */
  fun overshoot(t: Float, amount: Float): Float {
    val u = t - 1f
    return 1f + (amount + 1f) * u * u * u + amount * u * u
  }

  /**
   * Eases x, clamped to [0..1], along the sine S curve: 0 for 0 and 1 from 1 on.
   */
  fun ease(x: Float) = easeInOut(clamp01(x).toDouble(), 1.0).toFloat()

  /**
   * Combines strengths in [0..1]: 0 when all are 0, 1 as soon as one of them is 1.
   */
  fun combine(a: Float, b: Float, c: Float) = 1f - (1f - a) * (1f - b) * (1f - c)
}
