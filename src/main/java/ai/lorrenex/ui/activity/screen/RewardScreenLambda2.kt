/*
 * Builds the rewards screen's top app bar, with its height taken from BarMetrics.titleBarHeight()
 * and RewardScreenLambda1 as the title.
 */
package ai.lorrenex.ui.activity.screen

import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import unnamed.BarMetrics

// TopAppBar 标题栏
internal object RewardScreenLambda2 {

    @Composable
    operator fun invoke() {
        // The container color matches the title row's background, so the bar and the title row
        // show as one surface.
        TopAppBar(
            modifier = Modifier.Companion.height(BarMetrics.titleBarHeight()), //标题栏高度
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background //标题栏的背景色
            ),
            title = {
                RewardScreenLambda1()
            }
        )
    }
}
