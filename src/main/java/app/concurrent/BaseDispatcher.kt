/*
 * Lets subclasses choose where coroutines resume: each intercepted continuation is wrapped so that
 * its result is handed to dispatch as a Runnable.
 */
package app.concurrent

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/** Coroutine dispatcher: resumes each intercepted continuation through [dispatch]. */
abstract class BaseDispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
    abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /**
     * The wrapper keeps the original context, so dispatch receives the same context the coroutine
     * runs in.
     */
    override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        Continuation(continuation.context) { result ->
            dispatch(continuation.context, Runnable { continuation.resumeWith(result) })
        }
}
