/*
 * Keeps two fixed composables for the start screen, the Get started button content and a lambda
 * that shows StartView.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$StartActivityKt` {

    /**
     * Uses transparent, 18 sp text, like the Done and backup button labels.
     */
    val getStartedButtonContent: @Composable RowScope.() -> Unit = {
        StableText(
            text = stringResource(R.string.get_started),
            modifier = Modifier.background(color = Color.Transparent),
            fontSize = 18.sp
        )
    }

    /**
     * Wraps StartView as a no-argument content lambda.
     */
    val screenContent: @Composable () -> Unit = {
        StartView()
    }
}
