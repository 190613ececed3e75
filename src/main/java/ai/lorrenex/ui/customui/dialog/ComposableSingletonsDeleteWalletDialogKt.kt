/*
 * Supplies the fixed title and the two button labels for a wallet-deletion dialog as composable
 * lambdas, each resolving its string resource at composition time.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import unnamed.TextStyles

/// Content used for {DeleteWalletDialog} layout.
internal object ComposableSingletonsDeleteWalletDialogKt {
  /**
   * The cancel and delete labels share one button style built from the current colour scheme, so
   * both buttons look alike and follow theme changes.
   */
  @JvmField
  internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    val stringResource = stringResource(R.string.cancel)
    StableText(
        text = stringResource,
        style = TextStyles.buttonTextStyle(MaterialTheme.colorScheme),
    )
  }

  @JvmField
  internal val deleteButtonLabel: @Composable RowScope.() -> Unit = {
    val stringResource = stringResource(R.string.delete)
    StableText(
        text = stringResource,
        style = TextStyles.buttonTextStyle(MaterialTheme.colorScheme),
    )
  }

  /**
   * The title fills the width so the centring applies across the dialog, and titleMedium
   * typography sets its look in place of an explicit font size.
   */
  @JvmField
  internal val deleteWalletTitle: @Composable () -> Unit = {
    val stringResource = stringResource(R.string.delete_wallet)
    StableText(
        text = stringResource,
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.titleMedium,
    )
  }
}
