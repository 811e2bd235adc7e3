package app.concurrent

/** Runs work after a delay. */
interface Scheduler {
    /**
     * block runs after delayMillis milliseconds have passed.
     */
    fun schedule(delayMillis: Long, block: Runnable)
}
