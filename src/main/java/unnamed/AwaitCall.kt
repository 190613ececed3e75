/*
 * Suspends by enqueueing the call with a ContinuationCallback built from the call and
 * continuation, which is also registered as the cancellation handler.
 */
package unnamed

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Response

suspend fun Call.awaitResponse(): Response {
    return suspendCancellableCoroutine { continuation ->
        val callback = ContinuationCallback(this, continuation)
        enqueue(callback)
        continuation.invokeOnCancellation(callback)
    }
}
