/*
 * Holds four composable lambdas that a demo-account dialog can pass in as slot content: a centred
 * title, a left-aligned warning, a button label and a centred hint. Each one reads its string
 * resource when it composes, so the text follows the current resources. The lambdas share no state
 * and can be invoked in any order.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

/// Content used for {CheckDemoAccountDialog} layout.
internal object ComposableSingletonsCheckDemoAccountDialogKt {
  /**
   * The title fills the full width so that TextAlign.Center centres it across the dialog and not
   * only within its own measured width; it is limited to two lines at 18 sp in the onSurface
   * colour.
   */
  @JvmField
  internal val titleText: @Composable () -> Unit = {
    val stringResource = stringResource(R.string.tip)
    StableText(
        text = stringResource,
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 18.sp,
        maxLines = 2,
    )
  }

  /**
   * The full-width Column aligned to the top start keeps the warning left-aligned however wide the
   * dialog is.
   */
  @JvmField
  internal val unsupportedFeatureText: @Composable () -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
      val stringResource = stringResource(R.string.demo_accounts_do_not_support_this_feature)
      // This uses the tertiary colour at 14 sp, and text beyond two lines ends in an ellipsis; the
      // title and hint pass no overflow setting.
      StableText(
          text = stringResource,
          color = MaterialTheme.colorScheme.tertiary,
          fontSize = 14.sp,
          maxLines = 2,
          overflow = TextOverflow.Ellipsis,
      )
    }
  }

  /**
   * The RowScope receiver lets this lambda be placed directly as a button's row content, and it
   * sets no styling of its own.
   */
  @JvmField
  internal val buttonLabel: @Composable RowScope.() -> Unit = {
    val stringResource = stringResource(R.string.i_see)
    StableText(
        text = stringResource,
    )
  }

  /**
   * The hint matches the title's full width and centring but uses the tertiary colour at 14 sp, so
   * it reads as secondary.
   */
  @JvmField
  internal val secondaryText: @Composable () -> Unit = {
    val stringResource = stringResource(R.string.use_demo_accounts_to_experience_all_app_features)
    StableText(
        text = stringResource,
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.tertiary,
        fontSize = 14.sp,
        maxLines = 2,
    )
  }
}
