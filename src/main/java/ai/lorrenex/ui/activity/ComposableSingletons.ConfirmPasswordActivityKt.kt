/*
 * Provides fixed composable pieces for the confirm-password screen: a label asking for the
 * password again, the content of a Done button, and a lambda that shows ConfirmPasswordContent.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$ConfirmPasswordActivityKt` {

    /**
     * The text color comes from onTertiary in the current theme, so it follows any theme change
     * when this recomposes.
     */
    val passwordLabel: @Composable () -> Unit = {
        StableText(
            text = stringResource(R.string.enter_your_password_again),
            color = MaterialTheme.colorScheme.onTertiary,
            fontSize = 18.sp
        )
    }

    /**
     * This is a RowScope extension, so it can be passed as a button's content, and the transparent
     * background leaves the button's own fill visible.
     */
    val doneButtonContent: @Composable RowScope.() -> Unit = {
        StableText(
            text = stringResource(R.string.done),
            modifier = Modifier.background(color = Color.Transparent),
            fontSize = 18.sp
        )
    }

    /**
     * Takes no arguments and passes none, so the screen can be handed over wherever a plain
     * content lambda is expected.
     */
    val screenContent: @Composable () -> Unit = {
        ConfirmPasswordContent()
    }
}
