package app.sink

/**
 * Consumes items, either synchronously through accept() or in the suspendable function process().
 */
interface ItemSink {
    /**
     * Called where suspending is not possible.
     */
    fun accept(item: Any)
    suspend fun process(item: Any): Unit
}
