/*
 * Second step of setting a password. It reads the first-entry password, a CreatePasswordType and
 * an optional invite code from the intent and hands them to ConfirmPasswordViewModel, then renders
 * ConfirmPasswordContent. The screen closes itself when the EventBus posts a wallet-creation or
 * password-change success.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarActivity
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ui.viewmodel.ConfirmPasswordViewModel

import android.os.Build

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConfirmPasswordActivity: BaseTopBarActivity<ConfirmPasswordViewModel>(ConfirmPasswordViewModel::class.java) {
    @Composable
    override fun contentView(mViewModel:ConfirmPasswordViewModel) {
        ConfirmPasswordContent()
    }

    @Composable
    override fun activityTitle(): String {
        return stringResource(R.string.confirm_password)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        if (eventData.key == "WALLET_CREATE_SUCCESS" || eventData.key == "CHANGE_PASSWORD_SUCCESS") {
            finish()
        }
    }

    override fun onActivityReady() {
        // A missing "PASSWORD" extra leaves viewModel.password at its existing value.
        intent.getStringExtra("PASSWORD")?.let {
            viewModel.password = it
        }
        // The typed getSerializableExtra overload exists only from API 33; older versions use the
        // untyped call. If the extra is absent, the non-null cast throws.
        val createType =  if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra("CREATE_PASSWORD_TYPE", CreatePasswordType::class.java)
        } else {
            intent.getSerializableExtra("CREATE_PASSWORD_TYPE")
        } as CreatePasswordType
        viewModel.updateCreatePasswordType(createType)
        // The invite code is passed even when null.
        viewModel.setInviteCode(intent.getStringExtra("INVITE_CODE"))
    }
}
