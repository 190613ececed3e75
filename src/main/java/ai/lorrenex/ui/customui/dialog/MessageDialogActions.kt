/*
 * Renders the two dialog buttons from state held on MessageDialog, using no parameters of its own.
 * Each button is shown only while its action is non-null. Each click runs that action and then
 * calls MessageDialog.hide, so either button closes the dialog.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import unnamed.TextStyles

@Composable
internal fun MessageDialogActions() {
    // The outer row has a fixed 44 dp height, which the inner rows and the buttons fill through
    // fillMaxHeight.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The two halves each take weight 1f, so a missing button leaves its half empty and does
        // not pull the other button across. On a 300 dp row each half is 150 dp, and its 100 dp
        // button sits at the start.
        Row(modifier = Modifier.weight(1f).fillMaxHeight(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            MessageDialog.positiveAction?.let {
                // Drawn only when the action is set. A click reads the action again, runs it, then
                // calls hide. If the action was cleared meanwhile, the dialog still closes.
                TextButton(
                    onClick = {
                        MessageDialog.positiveAction?.invoke()
                        MessageDialog.hide()
                    },
                    modifier = Modifier
                        .width(100.dp)
                        .fillMaxHeight()
                ) {
                    StableText(
                        text = stringResource(R.string.cancel),
                        style = TextStyles.styleFor(MaterialTheme.colorScheme)
                    )
                }
            }
        }
        Row(modifier = Modifier.weight(1f).fillMaxHeight(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

            // This slot is hidden while negativeAction is null. The left half keeps its width.
            MessageDialog.negativeAction?.let {
                TextButton(
                    onClick = {
                        MessageDialog.negativeAction?.invoke()
                        MessageDialog.hide()
                    },
                    modifier = Modifier
                        .width(100.dp)
                        .fillMaxHeight()
                ) {
                    StableText(
                        text = stringResource(R.string.confirm),
                        style = TextStyles.styleFor(MaterialTheme.colorScheme)
                    )
                }
            }
        }
    }

}
