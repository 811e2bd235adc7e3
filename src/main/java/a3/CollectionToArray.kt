/*
 * Two overloads copy a collection's elements into an object array by following its iterator, not
 * its announced size. The first builds a fresh array. The second fills the caller's array when it
 * is big enough, or else a new array of the same component type. Both use the same loop and growth
 * step, and both stop at the first point where the iterator runs out.
 */
@file:JvmName("CollectionToArray")

package a3

// Copies a collection into an array. The array is grown or trimmed when the collection yields
// more or fewer elements than its size announced.

private val EMPTY = arrayOfNulls<Any>(0)

fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size: Int = collection.size
    // An empty size or an empty iterator returns the same shared zero-length EMPTY array every
    // time.
    if (size == 0)
        return EMPTY
    val it: Iterator<*> = collection.iterator()
    if (!it.hasNext())
        return EMPTY
    var result: Array<Any?> = arrayOfNulls(size)
    var i = 0
    while (true) {
        result[i] = it.next()
        if (++i >= result.size)
            if (!it.hasNext()) {
                return result
            } else {
                // Grows by about half: a full array of 10 becomes (30 + 1) ushr 1 = 15. Using ushr
                // keeps an overflowed product non-negative, so the check below can catch it.
                var newSize = result.size * 3 + 1 ushr 1
                // If growth overflowed or failed to pass i, the size is capped at Int.MAX_VALUE -
                // 2. Once i reaches that cap, an OutOfMemoryError is thrown.
                if (newSize <= i) {
                    if (i < Int.MAX_VALUE - 2) {
                        newSize = Int.MAX_VALUE - 2
                    } else {
                        throw OutOfMemoryError()
                    }
                }
                result = result.copyOf(newSize)
            }
        else if (!it.hasNext())
            return result.copyOf(i)
    }
}

fun collectionToArray(collection: Collection<*>, into: Array<Any?>): Array<Any?> {
    into.javaClass

    val size: Int = collection.size
    if (size == 0) {
        // A null in slot 0 of a non-empty caller array marks that no elements were written.
        if (into.size > 0) into[0] = null
        return into
    }

    val it: Iterator<*> = collection.iterator()
    if (!it.hasNext()) {
        if (into.size > 0) into[0] = null
        return into
    }

    var result: Array<Any?> =
        if (size <= into.size) {
            into
        } else {
            // A new array is made with into's runtime component type, so the result keeps the
            // caller's element type.
            java.lang.reflect.Array.newInstance(into.javaClass.componentType, size) as Array<Any?>
        }

    var i = 0
    while (true) {
        result[i] = it.next()
        if (++i >= result.size)
            if (!it.hasNext()) {
                return result
            } else {
                var newSize = result.size * 3 + 1 ushr 1
                if (newSize <= i) {
                    if (i < Int.MAX_VALUE - 2) {
                        newSize = Int.MAX_VALUE - 2
                    } else {
                        throw OutOfMemoryError()
                    }
                }
                result = result.copyOf(newSize)
            }
        else if (!it.hasNext()) {
            // When elements went into the caller's own array, a null is written after the last one
            // instead of trimming the array, and the same array is returned.
            if (result === into) {
                into[i] = null
                return into
            }
            return result.copyOf(i)
        }
    }
}
