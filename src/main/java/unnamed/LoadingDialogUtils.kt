package unnamed

import ai.lorrenex.ui.customui.dialog.LoadingDialog
import kotlinx.coroutines.Job

fun show() = LoadingDialog.update(false)
fun showPersistent() = LoadingDialog.update(true)
fun showForJob(job: Job?) = LoadingDialog.updateWithJob(true, job = job)
fun showWithFlag(persistent: Boolean, job: Job?) =
    LoadingDialog.updateWithJob(true, persistent, job)
