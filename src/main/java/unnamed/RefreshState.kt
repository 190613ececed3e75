/*
 * Gives composables an UltraSwipeRefreshState kept across recompositions. The top-level function
 * and both object methods make the same library call, so any of them can be used in place of the
 * others.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.king.ultraswiperefresh.UltraSwipeRefreshState
import com.king.ultraswiperefresh.rememberUltraSwipeRefreshState

/** The screens' names for the remembered swipe-refresh state. */
@Composable
fun rememberRefreshState(): UltraSwipeRefreshState = rememberUltraSwipeRefreshState()

object RememberRefreshState {
    @Composable
    fun rememberState(): UltraSwipeRefreshState = rememberUltraSwipeRefreshState()

    @Composable
    fun rememberRefreshState(): UltraSwipeRefreshState = rememberUltraSwipeRefreshState()
}
