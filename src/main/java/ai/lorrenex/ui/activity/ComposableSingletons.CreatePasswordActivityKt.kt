/*
 * Supplies the enter-password label and a content lambda for the create-password screen.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$CreatePasswordActivityKt` {

    /**
     * Uses the same 18 sp size and onTertiary color as the confirm label, and only the string
     * resource differs.
     */
    val passwordLabel: @Composable () -> Unit = {
        StableText(
            text = stringResource(R.string.enter_your_password),
            color = MaterialTheme.colorScheme.onTertiary,
            fontSize = 18.sp
        )
    }

    /**
     * Lets callers pass this screen as a plain no-argument content lambda.
     */
    val screenContent: @Composable () -> Unit = {
        CreatePasswordContent()
    }
}
