/*
 * Lets an activity supply a title and a body, which are drawn in a Material 3 Scaffold under a
 * TopStableAppBar.
 */
package ai.lorrenex.base

import ai.lorrenex.ui.customui.TopStableAppBar
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

interface BaseTopBarActivityInterface<VM> {
    @Composable
    fun activityTitle(): String

    @Composable
    fun contentView(mViewModel: VM)

    /**
     * Default body of the interface; BaseTopBarActivity calls it from InitView.
     */
    @Composable
    fun TopBarView(mViewModel: VM){
        // contentView is placed inside BaseTopBarView, which also receives the title.
        BaseTopBarView(activityTitle = activityTitle()){
            contentView(mViewModel)
        }
    }
}

/**
 * Top bar base view
 */
@Composable
fun BaseTopBarView(
    activityTitle: String = "PreviewActivity",
    contentView: @Composable () -> Unit
) {
    // The body is offset by the Scaffold's top padding plus 12 dp. For example, a 64 dp bar places
    // the content at 76 dp. Bottom and side padding are not applied.
    Scaffold(
        topBar = {
            TopStableAppBar(activityTitle)
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = paddingValues.calculateTopPadding() + 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            contentView.invoke()
        }
    }
}
