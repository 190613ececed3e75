/*
 * Hosts the password-creation screen: the title composable reads the password type from the
 * intent, stores it on the view model and chooses the heading, while onActivityReady hands over an
 * optional invite code, and matching success events close the screen.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarActivity
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ui.viewmodel.CreatePasswordViewModel
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreatePasswordActivity :
    BaseTopBarActivity<CreatePasswordViewModel>(vmClass = CreatePasswordViewModel::class.java) {

    @Composable
    override fun contentView(mViewModel: CreatePasswordViewModel) {
        CreatePasswordContent()
    }

    @Composable
    override fun activityTitle(): String {
        // Callers must put CREATE_PASSWORD_TYPE in the intent, since the cast allows no null; API
        // 33 and later use the typed overload.
        val createPasswordType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.intent.getSerializableExtra(
                "CREATE_PASSWORD_TYPE", CreatePasswordType::class.java
            ) as CreatePasswordType
        } else {
            @Suppress("DEPRECATION") this.intent.getSerializableExtra("CREATE_PASSWORD_TYPE") as CreatePasswordType
        }
        // Set inside a composable, so it is assigned again on each recomposition of the title.
        viewModel.passwordType = createPasswordType

        // Only ChangePassword gets the new-password heading; every other type uses the plain one.
        return if (createPasswordType == CreatePasswordType.ChangePassword) {
            stringResource(id = R.string.create_new_password)
        } else {
            stringResource(id = R.string.create_password)
        }
    }

    override fun onActivityReady() {
        //邀请码相关
        val inviteCode = this.intent.getStringExtra("INVITE_CODE")
        // Stays null when the intent carries no INVITE_CODE.
        viewModel.inviteCode = inviteCode
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        // Any other event key is ignored.
        when (eventData.key) {
            "WALLET_CREATE_SUCCESS", "CHANGE_PASSWORD_SUCCESS" -> finish()
        }
    }
}
