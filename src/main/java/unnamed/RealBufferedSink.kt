/*
 * Buffers writes in memory and passes them on to a wrapped sink. Each write appends to buffer and
 * then calls emitCompleteSegments, which forwards the byte count that
 * buffer.completeSegmentByteCount() reports and leaves the rest buffered; flush and close push all
 * of buffer.size. After closed is set, commit, writeBuffer, write(ByteBuffer), flush and
 * emitCompleteSegments fail with IllegalStateException from check.
 */
package unnamed

import okio.ByteString
import java.io.IOException
import java.nio.ByteBuffer

class RealBufferedSink(
  @JvmField internal val sink: Sink,
) : BufferedSink {
  override val buffer: Buffer = Buffer()
  @JvmField
  var closed: Boolean = false

  @Throws(IOException::class)
  override fun writeBuffer(source: Buffer, byteCount: Long) {
    check(!closed) { "closed" }
    buffer.writeBuffer(source, byteCount)
    emitCompleteSegments()
  }

  @Throws(IOException::class)
  override fun write(source: ByteArray) = commit { buffer.write(source) }

  @Throws(IOException::class)
  override fun write(source: ByteArray, offset: Int, byteCount: Int) =
    commit { buffer.write(source, offset, byteCount) }

  @Throws(IOException::class)
  override fun write(source: ByteBuffer): Int {
    check(!closed) { "closed" }
    val result = buffer.write(source)
    emitCompleteSegments()
    return result
  }

  @Throws(IOException::class)
  override fun writeDecimalLong(v: Long) = commit { buffer.writeDecimalLong(v) }

  @Throws(IOException::class)
  override fun writeHexadecimalLong(v: Long) = commit { buffer.writeHexadecimalLong(v) }

  @Throws(IOException::class)
  override fun write(byteString: ByteString) = commit { buffer.write(byteString) }

  @Throws(IOException::class)
  override fun writeByte(b: Int) = commit { buffer.writeByte(b) }

  @Throws(IOException::class)
  override fun writeShort(s: Int) = commit { buffer.writeShort(s) }

  @Throws(IOException::class)
  override fun writeInt(i: Int) = commit { buffer.writeInt(i) }

  @Throws(IOException::class)
  override fun writeUtf8(string: String) = commit { buffer.writeUtf8(string) }

  /**
   * Reads up to Segment.SIZE (8192) bytes per pass into buffer and emits full segments after each
   * read, until source returns -1. An empty source returns 0 at once, without touching closed.
   */
  @Throws(IOException::class)
  override fun writeAll(source: Source): Long {
    var totalBytesRead = 0L
    while (true) {
      val readCount = source.read(buffer, Segment.SIZE.toLong())
      if (readCount == -1L) break
      totalBytesRead += readCount
      emitCompleteSegments()
    }
    return totalBytesRead
  }

  @Throws(IOException::class)
  override fun close() {
    if (closed) return

    // The wrapped sink is closed even if writing the rest fails, and closed is set in any case.
    // Only the first failure is rethrown, so if both writeBuffer and sink.close throw, the
    // writeBuffer error surfaces.
    var thrown: Throwable? = null
    try {
      if (buffer.size > 0L) {
        sink.writeBuffer(buffer, buffer.size)
      }
    } catch (t: Throwable) {
      thrown = t
    }

    try {
      sink.close()
    } catch (t: Throwable) {
      if (thrown == null) thrown = t
    }
    closed = true

    if (thrown != null) throw thrown
  }

  @Throws(IOException::class)
  override fun flush() {
    check(!closed) { "closed" }
    if (buffer.size > 0L) {
      sink.writeBuffer(buffer, buffer.size)
    }
    sink.flush()
  }

  override fun timeout() = sink.timeout()

  override fun isOpen() = !closed

  @Throws(IOException::class)
  override fun emitCompleteSegments(): BufferedSink {
    check(!closed) { "closed" }
    val byteCount: Long = buffer.completeSegmentByteCount()
    if (byteCount > 0L) sink.writeBuffer(buffer, byteCount)
    return this
  }

  override fun toString() = "buffer($sink)"

  /**
   * Every single-call write goes through here: check closed, append to buffer, then forward full
   * segments and return this for chaining.
   */
  private inline fun commit(write: () -> Unit): BufferedSink {
    check(!closed) { "closed" }
    write()
    return emitCompleteSegments()
  }
}
