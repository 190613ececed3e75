/*
 * Drives one app-wide error dialog for a failed invite-code bind, offering skip and retry. State
 * lives in a singleton object: a Compose state flag and two stored callbacks. Callers use
 * showWithActions (or show) from anywhere. The composable BindInviteCodeErrorContent must be
 * placed in a composition for anything to appear. Each button hides the dialog first and then runs
 * its stored callback, so a callback that shows the dialog again leaves it visible.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object BindInviteCodeErrorDialog {

    /**
     * Backed by Compose snapshot state, so writing it from show or hide recomposes
     * BindInviteCodeErrorContent wherever it is placed.
     */
    private val isVisible = mutableStateOf(false)
    /**
     * Starts as a no-op, so a skip before any showWithActions call only hides the dialog; each
     * showWithActions call replaces it.
     */
    private var skip: () -> Unit = {}

    private var retry: () -> Unit = {}

    /**
     * Shows the dialog with whatever callbacks were stored last, which are the no-op defaults if
     * showWithActions was never called.
     */
    fun show() {
        isVisible.value = true
    }

    fun hide() {
        isVisible.value = false
    }

    /** A click on skip: hides the dialog, then runs the skip callback. */
    internal fun onSkip() {
        hide()
        skip()
    }

    /** A click on retry: hides the dialog, then runs the retry callback. */
    internal fun onRetry() {
        hide()
        retry()
    }

    /**
     * The callbacks are assigned after the visibility flip, and that order is harmless because
     * they are read only when a button is clicked, never while composing.
     */
    fun showWithActions(
        skip: () -> Unit,
        retry: () -> Unit
    ) {
        show()
        this.skip = skip
        this.retry = retry
    }

    @Composable
    fun BindInviteCodeErrorContent() {
        // When the flag is false nothing is emitted, so the dialog leaves the screen on the first
        // recomposition after hide.
        if (isVisible.value) {
            // Dismissing by back press or an outside tap only hides the dialog and runs neither
            // stored callback.
            AlertDialog(
                shape = RoundedCornerShape(4.dp),
                containerColor = MaterialTheme.colorScheme.background,
                onDismissRequest = { hide() },
                confirmButton = {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(44.dp),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // weight(1f, fill = false) caps each button at half the row without
                        // stretching it, and Arrangement.Start packs both buttons to the left.
                        TextButton(
                            onClick = {
                                hide()
                                skip() },
                            modifier = Modifier
                                .weight(1f, fill = false)
                                .fillMaxHeight(),
                            content = {
                                // Skip
                                Text(
                                    text = stringResource(R.string.share_skip),
                                    fontSize = 14.sp,
                                    color = MaterialTheme.colorScheme.onBackground,
                                    style = TextStyle(
                                        fontWeight = FontWeight.Medium,
                                        platformStyle = PlatformTextStyle(includeFontPadding = false)
                                    )
                                )
                            }
                        )

                        // Same steps as onRetry: hide first, then run the retry callback.
                        TextButton(
                            onClick = {
                                hide()
                                retry()
                            },
                            modifier = Modifier
                                .weight(1f, fill = false)
                                .fillMaxHeight(),
                            content = {
                                // Retry
                                Text(
                                    text = stringResource(R.string.share_retry),
                                    fontSize = 14.sp,
                                    color = MaterialTheme.colorScheme.onBackground,
                                    style = TextStyle(
                                        fontWeight = FontWeight.Medium,
                                        platformStyle = PlatformTextStyle(includeFontPadding = false)
                                    )
                                )
                            }
                        )
                    }
                },
                title = {},
                text = {
                    Text(
                        text = stringResource(R.string.share_invite_code_error),
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.onBackground,
                        style = TextStyle(
                            fontWeight = FontWeight.Normal,
                            platformStyle = PlatformTextStyle(includeFontPadding = false)
                        )
                    )
                }
            )
        }
    }

}
