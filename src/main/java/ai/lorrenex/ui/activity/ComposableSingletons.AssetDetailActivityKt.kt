/*
 * Holds two fixed composable lambdas that draw the pull-to-refresh header and footer of an
 * UltraSwipeRefresh list, both tinted with the theme's primary color.
 */
package ai.lorrenex.ui.activity

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.king.ultraswiperefresh.UltraSwipeRefreshState
import com.king.ultraswiperefresh.indicator.SwipeRefreshFooter
import com.king.ultraswiperefresh.indicator.SwipeRefreshHeader

internal object `ComposableSingletons$AssetDetailActivityKt` {

    /**
     * The refresh state is passed on unchanged, and the color is read from MaterialTheme each time
     * this composes.
     */
    val refreshHeader: @Composable (UltraSwipeRefreshState) -> Unit = {
        SwipeRefreshHeader(
            it,
            contentColor = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * Works like the header but draws the footer.
     */
    val refreshFooter: @Composable (UltraSwipeRefreshState) -> Unit = {
        SwipeRefreshFooter(
            it,
            contentColor = MaterialTheme.colorScheme.primary
        )
    }
}
