/*
 * Shows the invite-code step of wallet creation. Once the activity is ready, it reads the
 * CREATE_PASSWORD_TYPE extra from the launching intent and stores it on InviteCodeViewModel. It
 * finishes when a WALLET_CREATE_SUCCESS event is posted.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarActivity
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ui.viewmodel.InviteCodeViewModel
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InviteCodeActivity : BaseTopBarActivity<InviteCodeViewModel>(InviteCodeViewModel::class.java) {
    @Composable
    override fun contentView(mViewModel: InviteCodeViewModel) {
        InviteCodeContent()
    }

    @Composable
    override fun activityTitle(): String = stringResource(id = R.string.invite_code)

    override fun onActivityReady() {
        val createPasswordType =
            if (Build.VERSION.SDK_INT >= 33) {
                intent.getSerializableExtra(
                    "CREATE_PASSWORD_TYPE",
                    CreatePasswordType::class.java
                ) as CreatePasswordType
            } else {
                intent.getSerializableExtra("CREATE_PASSWORD_TYPE") as CreatePasswordType
            }
        // The value is copied to the view model so that InviteCodeContent can read it there.
        viewModel.createPasswordType = createPasswordType
    }

    /** Closes this screen with the other creation screens once the wallet is made. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        if (eventData.key == "WALLET_CREATE_SUCCESS") finish()
    }
}
