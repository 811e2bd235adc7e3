package app.threading

import android.os.Handler
import kotlin.coroutines.CoroutineContext

/** Dispatcher that posts work to the looper of [handler], such as the main looper. */
class HandlerDispatcher(private val handler: Handler) : MainDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // post always queues the block, even when called on the handler's own thread.
        handler.post(block)
    }

    override fun schedule(delayMillis: Long, block: Runnable) {
        // The delay is in milliseconds, counted from this call.
        handler.postDelayed(block, delayMillis)
    }
}
