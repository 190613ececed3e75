package unnamed

public open class LongProgression
/**
 * Creates LongProgression within the specified bounds with the specified step.
 */
public constructor(start: Long, endInclusive: Long, private val step: Long) : Iterable<Long> {
    init {
        if (step == 0.toLong()) throw java.lang.IllegalArgumentException("Step must be non-zero.")
        if (step == Long.MIN_VALUE) throw java.lang.IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    public val first: Long = start

    /**
     * The last element in the progression.
     */
    public val last: Long = progressionLastElement(start, endInclusive, step)

    override fun iterator(): LongIterator = LongProgressionIterator(first, last, step)

    public companion object
}
