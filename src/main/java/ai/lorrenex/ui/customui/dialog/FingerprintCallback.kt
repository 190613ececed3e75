/*
 * Turns fingerprint results into calls on the two caller-supplied lambdas: one for success, and
 * one for errors, which receives a localized message string.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import android.app.Activity
import unnamed.fc

class FingerprintCallback(
    private val activity: Activity,
    private val touchIdRight: () -> Unit,
    private val touchIdError: (String) -> Unit
) : fc.e {
    override fun a() {
        // Success is dropped once the activity is finishing, so the handler never runs against a
        // closing screen.
        if (!activity.isFinishing) {
            touchIdRight()
        }
    }

    override fun b(locked: Boolean) {
        touchIdError(activity.getString(R.string.fingerprint_suspended_please_try_again_later))
    }

    override fun c() {
        touchIdError(activity.getString(R.string.device_locked_please_try_again_later))
    }

    /**
     * The count passed in fills the format argument of the attempts message.
     */
    override fun d(currentTimes: Int) {
        touchIdError(
            activity.getString(R.string.unable_to_recognize_fingerprint_you_have_1d_attempts, currentTimes)
        )
    }


}
