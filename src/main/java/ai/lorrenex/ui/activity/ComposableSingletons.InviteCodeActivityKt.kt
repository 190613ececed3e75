/*
 * Holds one fixed composable, the label for an optional referrer code field.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$InviteCodeActivityKt` {

    /**
     * Styled like the password labels, with 18 sp text in the theme's onTertiary color.
     */
    val referrerCodeLabel: @Composable () -> Unit = {
        StableText(
            text = stringResource(R.string.referrer_s_code_opinional),
            color = MaterialTheme.colorScheme.onTertiary,
            fontSize = 18.sp
        )
    }
}
