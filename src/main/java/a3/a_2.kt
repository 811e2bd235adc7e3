package a3

/**
 * An iterator over an array.
 *
 * @property array the array to be iterated over
 */
private class a_2<T> internal constructor(private val array: Array<T>) : MutableIterator<T> {
    /**
     * This is the index of the next element; it never goes beyond the array size.
     */
    private var f = 0

    override fun hasNext(): Boolean {
        return this.f < this.array.size
    }

    override fun next(): T {
        try {
            return this.array[this.f++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // The index is restored to the size so that later hasNext calls stay false.
            --this.f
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
