/*
 * Holds a single composable lambda that shows the localized confirm label in the shared button
 * text style, for use as button content.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import unnamed.buttonTextStyle

internal object ComposableSingletonsCheckDemoAccountDialog1 {
    /**
     * The RowScope receiver lets this lambda be passed straight into a button's content slot.
     */
    val instance: @Composable RowScope.() -> Unit = {
        StableText(
            text = stringResource(id = R.string.confirm),
            style = buttonTextStyle(MaterialTheme.colorScheme)
        )
    }

}
