/*
 * Provides the exit button's label for a first-open dialog as a composable lambda with a RowScope
 * receiver, so it can be dropped straight into a button's content slot.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/// Content used for {FirstOpenDialog} layout.
internal object ComposableSingletonsFirstOpenDialogKt1 {
  @JvmField
  internal val exitButtonLabel: @Composable RowScope.() -> Unit = {
    val stringResource = stringResource(R.string.exit)
    StableText(
        text = stringResource,
    )
  }
}
