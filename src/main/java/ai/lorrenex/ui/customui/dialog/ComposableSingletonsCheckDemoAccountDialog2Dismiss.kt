/*
 * Holds the click handler that hides the demo-account dialog.
 */
package ai.lorrenex.ui.customui.dialog

internal object ComposableSingletonsCheckDemoAccountDialog2Dismiss {
    val instance: () -> Unit = {
        CheckDemoAccountDialog.hideDialog()
    }
}
