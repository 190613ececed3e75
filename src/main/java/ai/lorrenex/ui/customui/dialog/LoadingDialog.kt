/*
 * Holds one app-wide loading dialog in singleton Compose state: update and updateWithJob set
 * visibility, back-press cancelability and an optional job, and the LoadingDialog composable
 * redraws from that state. Dismissal hides the dialog and cancels the job if it is still active.
 */
package ai.lorrenex.ui.customui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import kotlinx.coroutines.Job

object LoadingDialog {

    private val visible = mutableStateOf(false)
    /**
     * Passed as dismissOnBackPress; outside taps never dismiss, so when this is false only a later
     * update call hides the dialog.
     */
    private val cancelable = mutableStateOf(true)
    private var job: Job? = null

    @Composable
    internal fun LoadingDialog() {
        if (visible.value) {
            Dialog(
                onDismissRequest = {
                    // Hide the dialog and stop the work it was waiting for
                    visible.value = false
                    job?.let {
                        if (it.isActive) {
                            it.cancel()
                        }
                    }
                },
                properties = DialogProperties(cancelable.value, dismissOnClickOutside = false)
            ) {
                LoadingContent()
            }
        }
    }

    fun updateWithJob(visible: Boolean, cancelable: Boolean = true, job: Job?) {
        this.visible.value = visible
        this.cancelable.value = cancelable
        this.job = job
    }

    fun update(visible: Boolean, cancelable: Boolean = true) {
        this.visible.value = visible
        this.cancelable.value = cancelable
        // Clears the job so a later dismissal cannot cancel work from an earlier updateWithJob
        // call.
        this.job = null
    }

}
