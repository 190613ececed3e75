package unnamed

@JvmInline
public value class ULongArray @PublishedApi internal constructor(private val storage: LongArray) : Collection<ULong> {
    /**
     * Creates a new array of the specified [size], with all elements initialized to zero.
     */
    public constructor(size: Int) : this(LongArray(size))

    /**
     * Returns the array element at the given [index].
     */
    public operator fun get(index: Int): ULong = storage[index].toULong()

    public operator fun set(index: Int, value: ULong) {
        storage[index] = value.toLong()
    }

    /**
     * Returns the number of elements in this array.
     */
    override val size: Int get() = storage.size

    override fun iterator(): Iterator<ULong> = LongArrayIterator(storage)

    override fun contains(element: ULong): Boolean {
        return storage.contains(element.toLong())
    }

    override fun containsAll(elements: Collection<ULong>): Boolean {
        return (elements as Collection<*>).all { it is ULong && storage.contains(it.toLong()) }
    }

    override fun isEmpty(): Boolean = storage.isEmpty()

    class LongArrayIterator(private val array: LongArray) : Iterator<ULong> {
        var index = 0
        override fun hasNext(): Boolean = index < array.size

        override fun next(): ULong {
            if (index >= array.size) throw NoSuchElementException(index.toString())
            return array[index++].toULong()
        }
    }
}
