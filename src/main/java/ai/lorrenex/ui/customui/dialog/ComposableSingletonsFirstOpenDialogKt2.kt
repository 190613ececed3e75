/*
 * Holds the agree button's label for the first-open dialog and reads it from string resources each
 * time it composes.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object ComposableSingletonsFirstOpenDialogKt2 {
  /**
   * The RowScope receiver fits this lambda into a button's content slot, and no style is set here.
   */
  @JvmField
  internal val agreeButtonLabel: @Composable RowScope.() -> Unit = {
    val stringResource = stringResource(R.string.agree)
    StableText(
        text = stringResource,
    )
  }
}
