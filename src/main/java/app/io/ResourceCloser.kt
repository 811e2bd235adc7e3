package app.io

import java.io.Closeable

/** Closes this resource; if [cause] is given, a failure while closing is added to it as suppressed. */
@PublishedApi
internal fun Closeable?.closeFinally(cause: Throwable?) = when {
    // A null resource is skipped. With no cause, a close() failure propagates to the caller.
    this == null -> {}
    cause == null -> close()
    else ->
        try {
            close()
        }
        catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}
