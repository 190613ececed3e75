/*
 * Suspending source of a Size, to be called on the main thread.
 */
package unnamed

import androidx.annotation.MainThread
import coil.size.Size

interface SizeResolver {

    @MainThread
    suspend fun size(): Size
}
