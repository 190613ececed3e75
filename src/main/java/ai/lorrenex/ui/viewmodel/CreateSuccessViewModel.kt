package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.blockchain.manager.evm.getEvmManager
import ai.lorrenex.config.App
import ai.lorrenex.config.StringIdException
import ai.lorrenex.config.getStableManager
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.data.local.WalletSuccessType
import ai.lorrenex.ext.launch
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.customui.dialog.BindInviteCodeErrorDialog
import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.blankj.utilcode.util.DeviceUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.greenrobot.eventbus.EventBus
import unnamed.ClipboardHelper
import unnamed.DriveAppDataHelper
import unnamed.KeystoreCipher

/**
 * The last step of creating or importing a wallet: the keystore is encrypted with the password and
 * saved, the wallet is reported, a typed invite code is bound, and then either the keystore is
 * backed up to Google Drive or the main screen opens.
 */
class CreateSuccessViewModel : BaseViewModel() {

    var walletKeypair: WalletKeypair? = null

    var password = ""

    /** Only a created wallet carries one; null or blank means there is nothing to bind. */
    var inviteCode: String? = ""

    var createPasswordType = CreatePasswordType.Created

    private val sheetShown = MutableStateFlow(false)

    /** Whether the Touch-ID sheet is shown. */
    val flag: StateFlow<Boolean> = sheetShown

    /** Whether the password confirmation for Touch ID is shown. */
    val flagState = mutableStateOf(false)

    fun setFlag(show: Boolean) {
        sheetShown.value = show
    }

    fun setShowSheet(show: Boolean) = setFlag(show)

    fun showTouchIdState(): MutableState<Boolean> = flagState

    fun navigateNext(
        activity: Activity,
        useTouchId: Boolean,
        walletSuccessType: WalletSuccessType,
        launcher: ActivityResultLauncher<Intent>,
    ) = saveStableKeystore(activity, useTouchId, walletSuccessType, launcher)

    /**
     * Saves the wallet under the password. With Touch ID on, the password is also kept encrypted
     * under the keystore's password key (the payment entry), so a fingerprint can stand in for it.
     */
    fun saveStableKeystore(
        context: Activity,
        useTouchId: Boolean,
        walletSuccessType: WalletSuccessType,
        launcher: ActivityResultLauncher<Intent>,
    ) {
        launch({
            val keystore = getWalletManager().createKeystore(password, walletKeypair!!)
            if (useTouchId) {
                val passwordKey = KeystoreCipher.encryptValue(keystore.passwordKey, password)
                keystore.payment = StableKeystore.Payment(passwordKey, DeviceUtils.getUniqueDeviceId())
            }
            if (!getWalletManager().saveKeystore(keystore)) {
                throw StringIdException(R.string.unknown_error)
            }
            keystore
        }, isShowLoading = true) { keystore ->
            reportWallet(keystore)
            bindInviteCode(context, keystore, walletSuccessType, launcher)
        }
    }

    /** Reports the wallet's EVM owner address as created or imported. */
    private fun reportWallet(keystore: StableKeystore) {
        val ownerAddress = getEvmManager().getWalletAddress(keystore)
        val walletKey = keystore.compressWalletKeyNoPrefix
        if (createPasswordType == CreatePasswordType.Created) {
            getStableManager().reportCreateWallet(ownerAddress, walletKey, ownerAddress, keystore.aAConstantData)
        } else {
            getStableManager().reportImportWallet(ownerAddress, walletKey, ownerAddress, keystore.aAConstantData)
        }
    }

    /**
     * Binds the invite code to the wallet key. If that fails, the error dialog offers to skip it or
     * to try again.
     */
    private fun bindInviteCode(
        activity: Activity,
        keystore: StableKeystore,
        walletSuccessType: WalletSuccessType,
        launcher: ActivityResultLauncher<Intent>,
    ) {
        val code = inviteCode
        if (code.isNullOrBlank()) {
            next(activity, keystore, walletSuccessType, launcher)
            return
        }
        val onFailure = {
            BindInviteCodeErrorDialog.showWithActions(
                skip = { next(activity, keystore, walletSuccessType, launcher) },
                retry = { bindInviteCode(activity, keystore, walletSuccessType, launcher) },
            )
        }
        launch({
            getStableManager().bindInviteCode(keystore.compressWalletKeyNoPrefix, code)
        }, error = { onFailure() }, isShowErrorMsg = false, isShowLoading = true) {
            if (it.isSuccess()) {
                next(activity, keystore, walletSuccessType, launcher)
            } else {
                onFailure()
            }
        }
    }

    /**
     * A wallet imported from Drive is already backed up there. Otherwise BACKUP signs in to
     * Google for the Drive backup (the result comes back through listAppDataAndBackup), and SKIP
     * opens the main screen.
     */
    private fun next(
        activity: Activity,
        keystore: StableKeystore,
        walletSuccessType: WalletSuccessType,
        launcher: ActivityResultLauncher<Intent>,
    ) {
        if (createPasswordType == CreatePasswordType.ImportByDrive) {
            getWalletManager().backupWalletKey(keystore.walletKey)
            finishWalletCreation(activity)
        } else if (walletSuccessType == WalletSuccessType.BACKUP) {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope(DriveScopes.DRIVE_APPDATA))
                .build()
            launcher.launch(GoogleSignIn.getClient(activity, options).signInIntent)
        } else {
            finishWalletCreation(activity)
        }
    }

    /**
     * Writes the keystore's backup JSON to the Drive app-data folder of the signed-in account,
     * over an earlier backup of the same wallet if there is one, then opens the main screen.
     */
    fun listAppDataAndBackup(activity: Activity, keystore: StableKeystore, data: Intent) {
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener { googleAccount ->
            val credential = GoogleAccountCredential.usingOAuth2(
                App.appContext,
                listOf(DriveScopes.DRIVE_APPDATA)
            )
            credential.selectedAccount = googleAccount.account
            val driveHelper = DriveAppDataHelper(
                Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                    .setApplicationName("LorreNex")
                    .build()
            )
            launch({
                val fileName = keystore.driveFileName
                val file = driveHelper.queryFiles().files?.lastOrNull { it.name == fileName }
                if (file == null) {
                    driveHelper.createFile(fileName, keystore.backupJson)
                } else {
                    driveHelper.saveFile(file.id, file.name, keystore.backupJson)
                }
            }, isShowLoading = true) {
                getWalletManager().backupWalletKey(keystore.walletKey)
                ClipboardHelper.showSuccess(activity.getString(R.string.success))
                finishWalletCreation(activity)
            }
        }.addOnFailureListener { e ->
            ClipboardHelper.showException(e)
        }
    }

    /** Opens the main screen; the event closes the creation screens behind it. */
    private fun finishWalletCreation(activity: Activity) {
        activity.startActivity(Intent(activity, MainActivity::class.java))
        EventBus.getDefault().post(EventKeyData("WALLET_CREATE_SUCCESS"))
    }
}
