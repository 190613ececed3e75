/*
 * Shows one app-wide message dialog whose title, message and two optional actions sit in singleton
 * Compose state. show writes all of them and then sets visible, and MessageDialogContent, which
 * must be composed somewhere in the UI, draws the AlertDialog while visible is true; hide only
 * clears visible.
 */
package ai.lorrenex.ui.customui.dialog

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

object MessageDialog {

    private val visible = mutableStateOf(false)
    internal val title = mutableStateOf("")
    internal val message = mutableStateOf("")
    /**
     * Actions are held as state so the button row is redrawn when they change.
     */
    internal var positiveAction: ((() -> Unit)?) by mutableStateOf<(() -> Unit)?>(null)
    internal var negativeAction: ((() -> Unit)?) by mutableStateOf<(() -> Unit)?>(null)

    @Composable
    internal fun MessageDialogContent() {
        if (visible.value) {
            AlertDialog(
                // The dialog is only closed through its buttons
                onDismissRequest = {},
                // Each button says what it does: Cancel runs the positive action, Confirm the negative one
                confirmButton = { MessageDialogActions() },
                title = {
                    if (title.value.isNotEmpty()) {
                        // show defaults the title to empty, so a message-only dialog leaves the
                        // title slot blank.
                        Text(title.value, textAlign = TextAlign.Center)
                    }
                },
                text = {
                    Text(message.value)
                },
                shape = RoundedCornerShape(4.dp),
                containerColor = MaterialTheme.colorScheme.background
            )
        }
    }

    fun hide() {
        // Title, message and actions stay set until the next show replaces them, with omitted
        // actions going back to null.
        visible.value = false
    }

    fun show(
        title: String = "",
        message: String,
        positiveAction: ((() -> Unit)?) = null,
        negativeAction: ((() -> Unit)?) = null,
    ) {
        this.title.value = title
        this.message.value = message
        this.positiveAction = positiveAction
        this.negativeAction = negativeAction
        // Set last so the dialog first appears with the new text and actions already in place.
        visible.value = true
    }

}
