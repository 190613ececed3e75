/*
 * Sends the user from invite-code entry to the password-creation screen, either at once or after
 * the server accepts the code. toCreatePasswordActivity chooses the path, and
 * startCreatePasswordActivity builds the Intent with the code and createPasswordType.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.ext.launch
import ai.lorrenex.ui.activity.CreatePasswordActivity
import android.app.Activity
import android.content.Intent
import unnamed.ToastUtils

class InviteCodeViewModel :BaseViewModel() {
    /**
     * Read only when the Intent is built, so it must be set before either method is called.
     */
    var createPasswordType: CreatePasswordType = CreatePasswordType.Created

    fun startCreatePasswordActivity(activity: Activity, inviteCode: String) {
        val intent= Intent(activity,CreatePasswordActivity::class.java)
        intent.putExtra("INVITE_CODE",inviteCode)
        intent.putExtra("CREATE_PASSWORD_TYPE",createPasswordType)
        activity.startActivity(intent)
    }

    fun toCreatePasswordActivity(context: Activity, inviteCode: String, hasVerifyInviteCode: Boolean) {
        if (hasVerifyInviteCode) {
            // Checks the invite code with the server before opening the password screen
            launch({
                getStableManager().checkInviteCode(inviteCode)
            }) {
                // When checkResult is false, no screen opens and the user just sees a toast.
                if (it.data.checkResult){
                    startCreatePasswordActivity(context,inviteCode)
                }else{
                    ToastUtils.show(context.getString(R.string.invalid_invite_code))
                }
            }
        } else {
            // With hasVerifyInviteCode false, the code is passed on without being checked.
            startCreatePasswordActivity(context,inviteCode)
        }
    }

}
