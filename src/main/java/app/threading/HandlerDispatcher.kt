package app.threading

import android.os.Handler
import kotlin.coroutines.CoroutineContext

/** Dispatcher that posts work to the looper of [handler], such as the main looper. */
class HandlerDispatcher(private val handler: Handler) : MainDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        check(handler.post(block)) { "${handler.looper} is shutting down; $block was not run" }
    }

    override fun schedule(delayMillis: Long, block: Runnable) {
        check(handler.postDelayed(block, delayMillis.coerceIn(0, Long.MAX_VALUE / 2))) {
            "${handler.looper} is shutting down; $block was not run"
        }
    }
}
