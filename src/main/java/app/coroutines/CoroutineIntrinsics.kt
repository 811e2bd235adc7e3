// The continuation base classes and the creation probe are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted as interceptedByStdlib
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Creates an unintercepted coroutine that runs this suspend function with the given receiver.
 */
internal fun <R, T> (suspend (R) -> T).createCoroutineUnintercepted(
  receiver: R, completion: Continuation<T>
): Continuation<Unit> {
  // The probe may wrap completion, and every branch below passes on the returned continuation so
  // the probe also sees the coroutine finish.
  val probeCompletion = probeCoroutineCreated(completion)
  // A compiled suspend lambda is already a BaseContinuationImpl, so its create builds a fresh
  // state machine bound to receiver without either wrapper class.
  return if (this is BaseContinuationImpl)
    create(receiver, probeCompletion)
  else {
    val context = probeCompletion.context
    // An empty context has no interceptor to look up, so the restricted base is enough; otherwise
    // ContinuationImpl keeps the context so intercepted() can find its dispatcher.
    if (context === EmptyCoroutineContext)
      UninterceptedCoroutine(probeCompletion, this, receiver)
    else
      InterceptedCoroutine(probeCompletion, context, this, receiver)
  }
}

/**
 * Intercept continuation with [ContinuationInterceptor].
 */
internal fun <T> Continuation<T>.intercepted(): Continuation<T> =
  interceptedByStdlib()

private class UninterceptedCoroutine<R, T>(
  completion: Continuation<T>,
  private val block: suspend (R) -> T,
  private val receiver: R
) : RestrictedContinuationImpl(completion as Continuation<Any?>) {
  // 0 before the start, 1 once the block was invoked, 2 after the value resumed after a suspension
  // arrived.
  private var label = 0

  override fun invokeSuspend(result: Result<Any?>): Any? =
    when (label) {
      0 -> {
        // Set before invoking so the resume after a suspension takes branch 1; getOrThrow rethrows
        // a failure passed to the first resume instead of running the block.
        label = 1
        result.getOrThrow()
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
      }
      1 -> {
        // This value is the block's result, which BaseContinuationImpl hands on to completion;
        // label 2 makes another resume fail.
        label = 2
        result.getOrThrow()
      }
      else -> error("This coroutine had already completed")
    }
}

private class InterceptedCoroutine<R, T>(
  completion: Continuation<T>,
  context: CoroutineContext,
  private val block: suspend (R) -> T,
  private val receiver: R
) : ContinuationImpl(completion as Continuation<Any?>, context) {
  private var label = 0

  override fun invokeSuspend(result: Result<Any?>): Any? =
    when (label) {
      0 -> {
        label = 1
        result.getOrThrow()
        (block as Function2<R, Continuation<T>, Any?>).invoke(
          receiver,
          this
        )
      }
      1 -> {
        label = 2
        result.getOrThrow()
      }
      else -> error("This coroutine had already completed")
    }
}
