// Stands in for the unavailable com.king.ultraswiperefresh library (jenly1314/UltraSwipeRefresh): only the members this app calls, built on Compose material's pullRefresh.
package com.king.ultraswiperefresh

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshFooter
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshHeader

/** How the content moves while the header or footer shows; this stand-in always keeps it fixed. */
enum class NestedScrollMode { FixedContent }

/** Refresh (header) and load-more (footer) state of an [UltraSwipeRefresh]. */
@Stable
class UltraSwipeRefreshState(isRefreshing: Boolean = false, isLoading: Boolean = false) {
    var isRefreshing: Boolean by mutableStateOf(isRefreshing)
    var isLoading: Boolean by mutableStateOf(isLoading)

    /** How far the header has been pulled: 0 at rest, 1 at the refresh threshold. */
    var pullProgress: Float by mutableFloatStateOf(0f)
        internal set

    /** Sets [isRefreshing] (the library's obfuscated setter name, as the app calls it). */
    fun B(refreshing: Boolean) {
        isRefreshing = refreshing
    }
}

@Composable
fun rememberUltraSwipeRefreshState(): UltraSwipeRefreshState = remember { UltraSwipeRefreshState() }

/**
 * Pull down to refresh ([onRefresh]); scrolling on past the end of the content asks for more
 * ([onLoadMore]). The header shows while pulling or refreshing, the footer while loading.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun UltraSwipeRefresh(
    state: UltraSwipeRefreshState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    modifier: Modifier = Modifier,
    refreshEnabled: Boolean = true,
    loadMoreEnabled: Boolean = true,
    headerScrollMode: NestedScrollMode = NestedScrollMode.FixedContent,
    footerScrollMode: NestedScrollMode = NestedScrollMode.FixedContent,
    headerIndicator: @Composable (UltraSwipeRefreshState) -> Unit = { ClassicRefreshHeader(it) },
    footerIndicator: @Composable (UltraSwipeRefreshState) -> Unit = { ClassicRefreshFooter(it) },
    content: @Composable () -> Unit,
) {
    val currentOnLoadMore by rememberUpdatedState(onLoadMore)
    val currentLoadMoreEnabled by rememberUpdatedState(loadMoreEnabled)
    val pullState = rememberPullRefreshState(refreshing = state.isRefreshing, onRefresh = onRefresh)
    state.pullProgress = pullState.progress
    val loadMoreConnection = remember(state) {
        object : NestedScrollConnection {
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // Upward scroll left over means the content is at its end.
                if (available.y < 0f && currentLoadMoreEnabled && !state.isLoading && !state.isRefreshing) {
                    currentOnLoadMore()
                }
                return Offset.Zero
            }
        }
    }
    Box(
        modifier
            .pullRefresh(pullState, enabled = refreshEnabled)
            .nestedScroll(loadMoreConnection)
    ) {
        content()
        if (state.isRefreshing || pullState.progress > 0f) {
            Box(Modifier.fillMaxWidth().align(Alignment.TopCenter), contentAlignment = Alignment.Center) {
                headerIndicator(state)
            }
        }
        if (loadMoreEnabled && state.isLoading) {
            Box(Modifier.fillMaxWidth().align(Alignment.BottomCenter), contentAlignment = Alignment.Center) {
                footerIndicator(state)
            }
        }
    }
}
