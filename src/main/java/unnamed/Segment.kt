package unnamed

class Segment {
  /** The bytes contained in this segment. */
  @JvmField
  val data: ByteArray

  /** The next byte of application data byte to read in this segment. */
  @JvmField
  var pos: Int = 0

  /** The first byte of available data ready to be written to. */
  @JvmField
  var limit: Int = 0

  /** True if other segments use the same byte array. */
  @JvmField
  var shared: Boolean = false

  /** True if this segment owns the byte array and can append to it, extending `limit`. */
  @JvmField
  var owner: Boolean = false

  /** Next segment in a linked or circularly-linked list. */
  @JvmField
  var next: Segment? = null

  /** Previous segment in a circularly-linked list. */
  @JvmField
  var prev: Segment? = null

  constructor() {
    // A freshly allocated array belongs to this segment, so it may append.
    this.data = ByteArray(SIZE)
    this.owner = true
  }

  constructor(data: ByteArray, pos: Int, limit: Int, shared: Boolean, owner: Boolean) {
    this.data = data
    this.pos = pos
    this.limit = limit
    this.shared = shared
    this.owner = owner
  }

  /**
   * Removes this segment of a circularly-linked list and returns its successor.
   * Returns null if the list is now empty.
   */
  fun pop(): Segment? {
    // Null when this was the only node, whose next points to itself.
    val result = if (next !== this) next else null
    // This must be linked; null prev or next throws.
    prev!!.next = next
    next!!.prev = prev
    next = null
    prev = null
    return result
  }

  /**
   * Appends `segment` after this segment in the circularly-linked list.
   * Returns the pushed segment.
   */
  fun push(segment: Segment): Segment {
    segment.prev = this
    segment.next = next
    next!!.prev = segment
    next = segment
    return segment
  }

  /**
   * Splits this head of a circularly-linked list into two segments. The first
   * segment contains the data in `[pos..pos+byteCount)`. The second segment
   * contains the data in `[pos+byteCount..limit)`.
   *
   * Returns the new head of the circularly-linked list.
   */
  fun split(byteCount: Int): Segment {
    require(byteCount > 0 && byteCount <= limit - pos) { "byteCount out of range" }

    val prefix: Segment

    // Share the byte array only when the copy would be large; otherwise copy into a pooled segment.
    if (byteCount >= SHARE_MINIMUM) {
      prefix = sharedCopy()
    } else {
      prefix = SegmentPool.take()
      data.copyInto(
        destination = prefix.data,
        destinationOffset = 0,
        startIndex = pos,
        endIndex = pos + byteCount
      )
    }

    // A shared copy starts at pos and a pooled one at 0, so limit is set relative to prefix.pos.
    prefix.limit = prefix.pos + byteCount
    pos += byteCount
    // The prefix goes before this segment and becomes the new head, keeping byte order.
    prev!!.push(prefix)
    return prefix
  }

  /**
   * Moves this segment's data into its predecessor when it fits there, then
   * removes this segment and recycles it.
   */
  fun compact() {
    check(prev !== this) { "cannot compact" }
    if (!prev!!.owner) return // Cannot compact: prev isn't writable.
    val byteCount = limit - pos
    // Free tail plus reclaimable head; a shared array's head stays untouched. Example: limit 8000,
    // pos 500, unshared gives 692.
    val availableByteCount = SIZE - prev!!.limit + if (prev!!.shared) 0 else prev!!.pos
    if (byteCount > availableByteCount) return // Cannot compact: not enough writable space.
    writeTo(prev!!, byteCount)
    pop()
    // Recycled only after pop, so the pool never gets a linked segment.
    SegmentPool.recycle(this)
  }

  /** Moves `byteCount` bytes from this segment to `sink`. */
  fun writeTo(
    sink: Segment,
    byteCount: Int
  ) {
    check(sink.owner) { "only owner can write" }
    // Shifting moves unread bytes to index 0; a shared array cannot shift because other segments
    // read those bytes.
    if (sink.limit + byteCount > SIZE) {
      // We can't fit byteCount bytes at the sink's current position. Shift sink first.
      if (sink.shared) throw IllegalArgumentException()
      if (sink.limit + byteCount - sink.pos > SIZE) throw IllegalArgumentException()
      sink.data.copyInto(
        destination = sink.data,
        destinationOffset = 0,
        startIndex = sink.pos,
        endIndex = sink.limit
      )
      sink.limit -= sink.pos
      sink.pos = 0
    }

    data.copyInto(
      destination = sink.data,
      destinationOffset = sink.limit,
      startIndex = pos,
      endIndex = pos + byteCount
    )
    sink.limit += byteCount
    pos += byteCount
  }

  /**
   * Returns a new segment that shares the underlying byte array with this. Adjusting pos and limit
   * are safe but writes are forbidden. This also marks the current segment as shared.
   */
  fun sharedCopy(): Segment {
    // This segment becomes shared so nothing shifts bytes the copy still reads; the copy is not
    // owner and never appends.
    shared = true
    return Segment(data, pos, limit, true, false)
  }

  companion object {
    /** The size of all segments in bytes. */
    const val SIZE = 8192

    /** Segments will be shared when doing so avoids `arraycopy()` of this many bytes. */
    const val SHARE_MINIMUM = 1024
  }
}
