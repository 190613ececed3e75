/*
 * Supplies the terms-of-service and privacy-policy text for the first-open dialog and styles it as
 * a link.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import unnamed.TextStyles

internal object ComposableSingletonsFirstOpenDialogKt3 {
  /**
   * This passes a link font family together with a link text style built from the current colour
   * scheme, so the link styling is tied to the active theme.
   */
  @JvmField
  internal val termsText: @Composable () -> Unit = {
    val stringResource = stringResource(R.string.terms_of_service_and_privacy_policy)
    StableText(
        text = stringResource,
        fontFamily = TextStyles.linkFontFamily(),
        style = TextStyles.linkTextStyle(MaterialTheme.colorScheme),
    )
  }
}
