/*
 * Wraps an okio Source and passes close, read and timeout straight to delegate, so subclasses
 * override only what they change; toString shows the subclass name and the delegate.
 */
package unnamed

import java.io.IOException
import okio.Buffer
import okio.Source

abstract class ForwardingSource(
    @get:JvmName("delegate") val delegate: Source,
) : Source {
  @DeprecatedApi
  fun _deprecated_delegate(): Source = delegate

  @Throws(IOException::class)
  override fun close() {
    delegate.close()
  }

  @Throws(IOException::class)
  override fun read(
    sink: Buffer,
    byteCount: Long,
  ) = delegate.read(sink, byteCount)

  override fun timeout() = delegate.timeout()

  override fun toString() = "${javaClass.simpleName}($delegate)"
}
