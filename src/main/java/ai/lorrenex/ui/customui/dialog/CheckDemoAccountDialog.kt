/*
 * Runs an action only when the active account is not the demo account, and otherwise shows a
 * shared alert. One Compose state flag in this object is set by showDialog and cleared by
 * hideDialog. CheckDemoAccountDialogContent reads that flag, so it must be in composition for the
 * alert to appear.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.config.StableConfig
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.Locale

object CheckDemoAccountDialog {
    /**
     * One flag for the whole process; a write from any caller recomposes the composable that reads
     * it.
     */
    private val showDialog = mutableStateOf(false)

    fun showDialog() {
        showDialog.value = true
    }

    internal fun hideDialog() {
        showDialog.value = false
    }

    @Composable
    fun CheckDemoAccountDialogContent() {
        // Both dismissing and tapping OK clear the flag, which closes the dialog.
        if (showDialog.value) {
            AlertDialog(
                containerColor = MaterialTheme.colorScheme.background,
                onDismissRequest = { hideDialog() },
                confirmButton = {
                    TextButton(onClick = { hideDialog() }) {
                        Text(text = stringResource(android.R.string.ok))
                    }
                },
                title = { Text(text = stringResource(R.string.tips)) },
                text = { Text(text = stringResource(R.string.demo_account_unsupported)) },
                shape = RoundedCornerShape(4.dp)
            )
        }
    }

    /**
     * On the demo account the block is skipped and the dialog is shown; otherwise the block runs
     * at once, on the caller's thread.
     */
    fun runIfNotDemoAccount(block: () -> Unit) {
        if (isDemoAccount()) {
            showDialog()
        } else {
            block()
        }
    }

    // The demo account is recognised by its wallet key, compared case-insensitively.
    fun isDemoAccount(): Boolean {
        // With no keystore loaded the account counts as not demo, so gated actions still run.
        StableConfig.keystoreOrNull ?: return false
        val walletKey = StableConfig.keystore.walletKey
        return walletKey.lowercase(Locale.ROOT) == "501cc11152ee01dab5b296e050b9026b2e270dd87a5fdd7cc968072724e7817ae16d47b3771fe89bc37fa45e44268056d3e29ba2f15362fa4dddecbd7a925dbd".lowercase(Locale.ROOT)
    }

}
