/*
 * Holds a switch thumb and an empty row-content lambda for the wallet manager screen as fixed
 * composables.
 */
package ai.lorrenex.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The switch thumb here is the same 20 dp white shape as in the block-chain detail and
 * creation-success files.
 */
internal object `ComposableSingletons$WalletManagerActivityKt` {

    // White round thumb of the switch.
    val switchThumb: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(20.dp)
                .background(color = Color.White, shape = RoundedCornerShape(SwitchDefaults.IconSize))
        )
    }

    /**
     * Emits no UI, so any RowScope content slot given this lambda stays empty.
     */
    val emptyRowContent: @Composable RowScope.() -> Unit = {
    }
}
