package a3

/**
 * An iterator over an array.
 *
 * @property array the array to be iterated over
 */
private class ArrayIterator<T> internal constructor(private val array: Array<T>) : MutableIterator<T> {
    /**
     * This is the index of the next element; it never goes beyond the array size.
     */
    private var index = 0

    /**
     * The index never passes the array size, so this stays false after the last element.
     */
    override fun hasNext(): Boolean {
        return this.index < this.array.size
    }

    override fun next(): T {
        try {
            // The postfix increment runs before the access fails, so the catch must step the index
            // back.
            return this.array[this.index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // The index is restored to the size so that later hasNext calls stay false.
            --this.index
            throw NoSuchElementException(e.message)
        }
    }

    /**
     * Removal always throws because the array is read-only through this iterator.
     */
    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
