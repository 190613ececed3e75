/*
 * Keeps one fixed composable that draws a custom switch thumb: a 20 dp white box whose corners are
 * rounded by SwitchDefaults.IconSize.
 */
package ai.lorrenex.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Because this is an object, its lambda is built once, on first use, and every composition reuses
 * that same instance.
 */
internal object `ComposableSingletons$BlockChainDetailActivityKt` {

    // White round thumb of the switch.
    val switchThumb: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(20.dp)
                .background(color = Color.White, shape = RoundedCornerShape(SwitchDefaults.IconSize))
        )
    }
}
