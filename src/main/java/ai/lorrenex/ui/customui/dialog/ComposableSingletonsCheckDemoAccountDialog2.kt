/*
 * Builds the demo-account dialog's button row: one full-width, 44dp-high row holding a single
 * TextButton. Clicking it runs the dismiss handler from
 * ComposableSingletonsCheckDemoAccountDialog2Dismiss. Its label comes from
 * ComposableSingletonsCheckDemoAccountDialogKt.buttonLabel.
 */
package ai.lorrenex.ui.customui.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsCheckDemoAccountDialog2 {
    val instance: @Composable (() -> Unit) = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) makes this sole button take the row's whole width, and fillMaxHeight
            // makes it take the full 44dp, so the entire row is the tap target.
            TextButton(
                onClick = ComposableSingletonsCheckDemoAccountDialog2Dismiss.instance,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                content = ComposableSingletonsCheckDemoAccountDialogKt.buttonLabel,
            )
        }
    }
}
