/*
 * Creates the main-looper dispatcher once at load time, using createHandler to build an async
 * Handler in the way the API level allows.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@JvmField
val main: MainDispatcher? = runCatching { HandlerDispatcher(createHandler(Looper.getMainLooper(), true)) }.getOrNull()

fun createHandler(looper: Looper, async: Boolean): Handler {
    if (!async) {
        return Handler(looper)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
    } else {
        // Below API 28, the constructor with an async flag is looked up; if it is absent, a plain
        // synchronous Handler is returned instead.
        val con = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.java,
            )
        } catch (e: NoSuchMethodException) {
            return Handler(looper)
        }
        return con.newInstance(looper, null, true)
    }
}

@Volatile private var choreographer: Choreographer? = null
