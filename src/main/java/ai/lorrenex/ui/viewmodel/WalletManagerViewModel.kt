package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.data.local.SelectWallet
import ai.lorrenex.ext.launch
import ai.lorrenex.ui.activity.BackupActivity
import ai.lorrenex.ui.activity.CreatePasswordActivity
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.StartActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unnamed.KeystoreCipher
import unnamed.ToastHelper

/**
 * The wallet manager: switching between the AA versions and corporate teams the keystore holds,
 * the Touch-ID (password-free pay) switch, change password, backup and delete. Change password,
 * backup and the Touch-ID switch first ask for the password (or the fingerprint once
 * password-free pay is on); the action asked for is kept in pendingAction until then.
 */
class WalletManagerViewModel : BaseViewModel() {

    private enum class PendingAction { PasswordFree, ChangePassword, Backup }

    private var pendingAction: PendingAction? = null

    private val confirmPasswordShown = MutableStateFlow(false)

    private val touchIdConfirmShown = mutableStateOf(false)

    /** The password confirmed while turning password-free pay on, kept until the fingerprint check. */
    private var passwordForTouchId: String? = null

    /** Whether the keystore's wallet key has been backed up; set again by BACKUP_SUCCESS. */
    val backupSuccess: MutableState<Boolean> = mutableStateOf(false)

    var isSwitchWalletDialogShown by mutableStateOf(false)
        private set

    private var selectWallet: SelectWallet? = null

    /** The version and corporate name picked in the switch sheet, applied by reselectWallet. */
    private var switchVersion: String? = null
    private var switchCorporateName = ""

    fun loadWallets() {
        val backup = getWalletManager().walletKeyBackup
        backupSuccess.value = !backup.isNullOrEmpty() && backup == StableConfig.keystore.walletKey
    }

    fun isBackedUp(): State<Boolean> = backupSuccess

    fun confirmPasswordVisible(): StateFlow<Boolean> = confirmPasswordShown

    fun dismissConfirmPassword() {
        confirmPasswordShown.value = false
    }

    fun touchIdConfirmVisible(): State<Boolean> = touchIdConfirmShown

    fun setTouchIdConfirmVisible(visible: Boolean) {
        touchIdConfirmShown.value = visible
        if (!visible) passwordForTouchId = null
    }

    //region switch wallet
    /** Opens the switch-wallet sheet. */
    fun switchWallet() {
        selectWallet = null
        switchVersion = null
        switchCorporateName = ""
        isSwitchWalletDialogShown = true
    }

    fun hideWalletDialog() {
        isSwitchWalletDialogShown = false
    }

    fun selectWallet(wallet: SelectWallet) {
        selectWallet = wallet
    }

    fun selectedWallet(): SelectWallet? = selectWallet

    /** Records the picked wallet: a keystore version and, for a corporate wallet, its team name. */
    fun switchWallet(version: String, corporateName: String) {
        switchVersion = version
        switchCorporateName = corporateName
    }

    /**
     * Makes the picked wallet the keystore's active one and restarts the main screen, which then
     * loads that wallet's address, chains and tokens.
     */
    fun reselectWallet() {
        val version = switchVersion ?: return
        val keystore = StableConfig.keystore.copy(version = version, selectedCorporateName = switchCorporateName)
        if (getWalletManager().saveKeystore(keystore)) {
            restartTo(MainActivity::class.java)
        }
    }
    //endregion

    //region password-free pay
    fun togglePasswordFree() {
        requestPassword(PendingAction.PasswordFree)
    }

    fun onPasswordFreeCheckedChange(checked: Boolean) {
        if (checked != StableConfig.keystore.isAddressSupportFreePay()) {
            togglePasswordFree()
        }
    }

    /** The fingerprint was verified: password-free pay is turned on with the confirmed password. */
    fun onTouchIdEnabled() {
        val password = passwordForTouchId
        setTouchIdConfirmVisible(false)
        if (password == null) return
        val keystore = StableConfig.keystore.copy()
        val passwordKey = KeystoreCipher.encryptValue(keystore.passwordKey, password)
        keystore.payment = StableKeystore.Payment(passwordKey, DeviceUtils.getUniqueDeviceId())
        getWalletManager().saveKeystore(keystore)
    }
    //endregion

    fun changePassword() {
        requestPassword(PendingAction.ChangePassword)
    }

    fun backupWallet() {
        requestPassword(PendingAction.Backup)
    }

    private fun requestPassword(action: PendingAction) {
        pendingAction = action
        confirmPasswordShown.value = true
    }

    /** The typed password: checked against the keystore, then the pending action runs. */
    fun confirmPassword(password: String, activity: Activity) {
        val action = pendingAction ?: return
        launch({
            getWalletManager().getKeypairByPassword(password)
        }, isShowLoading = true) { keypair ->
            dismissConfirmPassword()
            runAction(action, password, keypair, activity) {}
        }
    }

    /**
     * The password decrypted from the payment entry after a fingerprint check. onPasswordFree
     * receives whether password-free pay is on afterwards.
     */
    fun confirmWithDecryptedKey(password: String, activity: Activity, onPasswordFree: (Boolean) -> Unit) {
        val action = pendingAction ?: return
        if (action == PendingAction.PasswordFree) {
            runAction(action, password, null, activity, onPasswordFree)
            return
        }
        launch({
            getWalletManager().getKeypairByPassword(password)
        }, isShowLoading = true) { keypair ->
            runAction(action, password, keypair, activity, onPasswordFree)
        }
    }

    private fun runAction(
        action: PendingAction,
        password: String,
        keypair: WalletKeypair?,
        activity: Activity,
        onPasswordFree: (Boolean) -> Unit
    ) {
        pendingAction = null
        when (action) {
            PendingAction.PasswordFree -> {
                if (StableConfig.keystore.isAddressSupportFreePay()) {
                    // Turning it off drops the stored password.
                    val keystore = StableConfig.keystore.copy(payment = null)
                    getWalletManager().saveKeystore(keystore)
                } else {
                    // Turning it on waits for the fingerprint check.
                    passwordForTouchId = password
                    touchIdConfirmShown.value = true
                }
            }

            PendingAction.ChangePassword -> {
                val intent = Intent(activity, CreatePasswordActivity::class.java)
                intent.putExtra("CREATE_PASSWORD_TYPE", CreatePasswordType.ChangePassword)
                intent.putExtra("BUNDLE_WALLET_KEYPAIR", Bundle().apply { putParcelable("WALLET_KEYPAIR", keypair) })
                activity.startActivity(intent)
            }

            PendingAction.Backup -> {
                val intent = Intent(activity, BackupActivity::class.java)
                intent.putExtra("BUNDLE_WALLET_KEYPAIR", Bundle().apply { putParcelable("WALLET_KEYPAIR", keypair) })
                activity.startActivity(intent)
            }
        }
        onPasswordFree(StableConfig.keystore.isAddressSupportFreePay())
    }

    //region delete
    /** Deletes the wallet once the typed address is the current account's address. */
    fun deleteWallet(address: String, activity: Activity) {
        if (!getWalletManager().isOwnAddress(address)) {
            ToastHelper.showToast(activity.getString(R.string.input_address_error))
            return
        }
        getWalletManager().deleteWallet()
        restartTo(StartActivity::class.java)
    }

    fun deleteDemoWallet(activity: Activity) {
        getWalletManager().deleteWallet()
        ToastHelper.showToast(activity.getString(R.string.deletion_of_demo_account_successful))
        restartTo(StartActivity::class.java)
    }
    //endregion

    private fun restartTo(activityClass: Class<out Activity>) {
        val intent = Intent(Utils.getApp(), activityClass)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        ActivityUtils.startActivity(intent)
    }
}
