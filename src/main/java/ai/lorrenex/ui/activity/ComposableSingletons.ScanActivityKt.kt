/*
 * Supplies the scaffold body for the scan screen: a box that fills the available space and hosts
 * AdminClubMembershipScanScreen.
 */
package ai.lorrenex.ui.activity

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal object `ComposableSingletons$ScanActivityKt` {

    /**
     * Only the scaffold's top inset is applied; the bottom and side padding are dropped, so the
     * content can reach the lower edge.
     */
    val scaffoldContent: @Composable (PaddingValues) -> Unit = { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = paddingValues.calculateTopPadding()),
            contentAlignment = Alignment.TopStart
        ) {
            AdminClubMembershipScanScreen()
        }
    }
}
