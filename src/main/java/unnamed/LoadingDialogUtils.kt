package unnamed

import ai.lorrenex.ui.customui.dialog.LoadingDialog
import kotlinx.coroutines.Job

fun show() = LoadingDialog.update(false)
fun showPersistent() = LoadingDialog.update(true)
fun showForJob(job: Job?) = LoadingDialog.updateWithJob(true, job = job)
fun showWithFlag(persistent: Boolean, job: Job?) =
    LoadingDialog.updateWithJob(true, persistent, job)

/** Callers' object form of the functions above. */
object LoadingDialogUtils {
    fun show() = unnamed.show()
    fun show(job: Job?) = showForJob(job)
    fun show(job: Job?, persistent: Boolean) = showWithFlag(persistent, job)
    fun showPersistent() = unnamed.showPersistent()
    fun dismiss() = LoadingDialog.update(false)
}

object CustomDialogManager {
    fun showLoading() = LoadingDialogUtils.showPersistent()
}
