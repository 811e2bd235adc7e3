/*
 * Drives a countdown shown in the hint icon. start() runs a linear fill from empty to full over
 * the study time limit and calls onTimeout when the fill finishes; pause() records how far the
 * fill got, and resume() continues from that point with only the remaining time. With no positive
 * limit, start() clears the icon instead. Each entry point cancels any running animator first, so
 * at most one fill runs at a time.
 */
package app.hint

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.LinearInterpolator
import app.study.StudySettings
import app.ui.icon.EmptyIconDrawable
import app.ui.icon.FillIconDrawable
import app.ui.icon.TimerIconDrawable
import kotlin.math.roundToLong

/**
 * Manages the timer icon of the hint views and its fill animation.
 */
class HintTimer(
  private val settings: StudySettings,
  private val bindings: HintViews,
  ctx: Context,
  private val onTimeout: () -> Unit
) {
  private val timerIcon = TimerIconDrawable(ctx)
  private val fillIcon = FillIconDrawable(ctx, initialProgress = 0f)
  private val emptyIcon = EmptyIconDrawable(ctx)
  private var animator: ValueAnimator? = null
  private var savedProgress = 0f

  private fun onFillUpdate(animation: ValueAnimator) {
    val newProgress = animation.animatedValue as Float
    fillIcon.setProgress(newProgress)
    bindings.icon.invalidate()
  }

  private fun animateFill(fromProgress: Float) {
    animator?.cancel()
    fillIcon.setProgress(fromProgress)
    bindings.icon.setImageDrawable(fillIcon)
    bindings.icon.invalidate()

    ValueAnimator.ofFloat(fromProgress, 1f).apply {
      addUpdateListener(::onFillUpdate)
      addListener(TimerAnimatorListener())
      // Only the unfilled share of the limit remains, in milliseconds: with timeLimit 10 and
      // fromProgress 0.4 the fill lasts 1000 * 10 * 0.6 = 6000 ms.
      duration = (1000 * settings.timeLimit * (1f - fromProgress)).roundToLong()
      interpolator = LinearInterpolator()
      animator = this
      start()
    }
  }

  private inner class TimerAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
      // Nothing
    }

    override fun onAnimationEnd(animation: Animator) {
      // ValueAnimator.cancel() also ends the animation, so this runs after onAnimationCancel has
      // cleared animator; the null check keeps a cancelled fill from being taken as a timeout.
      animator?.also {
        onTimeout.invoke()
        bindings.icon.setImageDrawable(timerIcon)
        animator = null
      }
    }

    override fun onAnimationCancel(animation: Animator) {
      animator = null
    }

    override fun onAnimationRepeat(animation: Animator) {
      // Nothing
    }
  }

  fun showEmpty() {
    animator?.cancel()
    animator = null
    bindings.icon.setImageDrawable(emptyIcon)
  }

  fun showTimer() {
    animator?.cancel()
    animator = null
    bindings.icon.setImageDrawable(timerIcon)
  }

  fun pause() {
    // Read before cancelling, because the reference is cleared right after; with no running fill
    // the saved progress is 0, so resume() starts a full countdown.
    savedProgress = (animator?.animatedValue as? Float) ?: 0f
    animator?.cancel()
    animator = null
  }

  fun resume() {
    // Without a limit there is no countdown to resume, as in start().
    if (settings.timeLimit <= 0) start() else animateFill(savedProgress)
  }

  fun start() {
    if (settings.timeLimit <= 0) {
      bindings.icon.setImageDrawable(null)
    } else {
      animateFill(fromProgress = 0f)
    }
  }
}
