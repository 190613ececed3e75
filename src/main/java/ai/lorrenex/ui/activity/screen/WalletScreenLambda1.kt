package ai.lorrenex.ui.activity.screen

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.king.ultraswiperefresh.UltraSwipeRefreshState
import com.king.ultraswiperefresh.indicator.SwipeRefreshHeader

// UltraSwipeRefresh 下拉刷新组件

internal object WalletScreenLambda1 {
    // 自定义下拉刷新指示器 内容
    @Composable
    operator fun invoke(state: UltraSwipeRefreshState) {
        // 默认提供的下拉刷新样式
        SwipeRefreshHeader(
            state = state,
            //转圈的颜色
            indicatorColor = MaterialTheme.colorScheme.primary,
        )
    }
}
