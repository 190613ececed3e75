/*
 * Wraps LoadingDialog.update and updateWithJob in short top-level functions, which
 * LoadingDialogUtils and CustomDialogManager forward to. Every show path passes true, and only
 * hide passes false.
 */
package unnamed

import ai.lorrenex.ui.customui.dialog.LoadingDialog
import kotlinx.coroutines.Job

fun hide() = LoadingDialog.update(false)
fun showPersistent() = LoadingDialog.update(true)
fun showForJob(job: Job?) = LoadingDialog.updateWithJob(true, job = job)
fun showWithFlag(cancelable: Boolean, job: Job?) =
    LoadingDialog.updateWithJob(true, cancelable, job)

/** Callers' object form of the functions above. */
object LoadingDialogUtils {
    fun show(job: Job?) = showForJob(job)
    // The arguments are swapped, because showWithFlag takes cancelable first.
    fun show(job: Job?, cancelable: Boolean) = showWithFlag(cancelable, job)
    // The qualified name is required, because an unqualified call would resolve to this member and
    // recurse.
    fun showPersistent() = unnamed.showPersistent()
    fun dismiss() = hide()
}

object CustomDialogManager {
    fun showLoading() = LoadingDialogUtils.showPersistent()
}
