/*
 * Defines the I/O steps of one HTTP exchange on a RealConnection, from writing the request headers
 * and body through finishing the request to reading the response headers and body.
 * readResponseHeaders may return null, and every step except cancel and connection can throw
 * IOException.
 */
package unnamed

import java.io.IOException
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealConnection
import okio.Sink
import okio.Source

interface ResponseHandler {
    @Throws(IOException::class)
    fun writeRequestHeaders(
        request: Request)

    @Throws(IOException::class)
    fun flushRequest()

    @Throws(IOException::class)
    fun finishRequest()

    @Throws(IOException::class)
    fun openResponseBody(
        response: Response): Source

    @Throws(IOException::class)
    fun createRequestBody(
        request: Request,
        contentLength: Long): Sink

    @Throws(IOException::class)
    fun readResponseHeaders(expectContinue: Boolean): Response.Builder?

    @Throws(IOException::class)
    fun reportedContentLength(response: Response): Long

    fun cancel()

    fun connection(): RealConnection
}
