/*
 * Shows the wallet-creation success screen and copies the wallet keypair, password, invite code
 * and password type from the launching Intent into CreateSuccessViewModel. The view gets a result
 * launcher for starting another screen. When that screen returns RESULT_OK with data, the
 * ViewModel lists app data and backs it up using the configured keystore. An EventBus event keyed
 * "WALLET_CREATE_SUCCESS" closes this screen.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.base.BaseActivity
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ui.customui.dialog.BindInviteCodeErrorDialog
import ai.lorrenex.ui.viewmodel.CreateSuccessViewModel
import android.app.Activity
import android.content.Intent
import android.os.Build
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.core.view.WindowCompat
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateSuccessActivity: BaseActivity<CreateSuccessViewModel>(CreateSuccessViewModel::class.java){

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the activity reaches STARTED.
     */
    val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleActivityResult(result)
        }

    private fun handleActivityResult(result: ActivityResult) {
        val data: Intent? = result.data
        // Cancelled results and results with no data are ignored, so no backup is attempted.
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            viewModel.listAppDataAndBackup(this, StableConfig.instance.keystore, data)
        }
    }

    @Composable
    override fun initView(mViewModel: CreateSuccessViewModel) {
        CreateSuccessView(resultLauncher)

        /** bind invite code error Dialog */
        BindInviteCodeErrorDialog.BindInviteCodeErrorContent()

    }

    override fun onViewModelReady() {
        // draw content behind the system bars
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    override fun onActivityReady() {
        // API 33 and later use the typed getParcelable, and older versions use the untyped one. A
        // missing bundle or key yields null, which leaves the ViewModel's current keypair in
        // place.
        val walletKeypair: WalletKeypair? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getBundleExtra("BUNDLE_WALLET_KEYPAIR")
                ?.getParcelable("WALLET_KEYPAIR", WalletKeypair::class.java)
        } else {
            intent.getBundleExtra("BUNDLE_WALLET_KEYPAIR")?.getParcelable("WALLET_KEYPAIR")
        }
        if (walletKeypair != null) {
            viewModel.walletKeypair = walletKeypair
        }
        val password = intent.getStringExtra("PASSWORD")
        if (password != null) {
            viewModel.password = password
        }

        val inviteCode = intent.getStringExtra("INVITE_CODE")
        // Unlike the keypair and password, this is assigned even when null, so a missing extra
        // clears any earlier invite code.
        viewModel.inviteCode = inviteCode

        // CREATE_PASSWORD_TYPE is required: if it is absent, the !! on API 33+ or the cast on
        // older versions throws.
        val passwordType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("CREATE_PASSWORD_TYPE", CreatePasswordType::class.java)!!
        } else {
            intent.getSerializableExtra("CREATE_PASSWORD_TYPE") as CreatePasswordType
        }
        viewModel.createPasswordType = passwordType

    }

    /**
     * Runs on the main thread, so finish() is called on the UI thread whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        when(eventData.key) {
            "WALLET_CREATE_SUCCESS" -> this.finish()
        }
    }


    override fun isBarTransparent(): Boolean {
        return true
    }
}
