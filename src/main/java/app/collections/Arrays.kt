package app.collections

/** Returns the only element of this array, or null if it is empty or has more than one element. */
fun <T> Array<out T>.onlyElementOrNull(): T? = if (size == 1) this[0] else null
