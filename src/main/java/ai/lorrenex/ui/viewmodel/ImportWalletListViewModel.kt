/*
 * Imports a wallet from a keystore file in Google Drive app data, or creates a demo wallet, and
 * exposes Compose state flags that the screen reads to show a file list and a password prompt. For
 * an import, signInGoogleDrive launches the sign-in intent, and its result is passed to
 * listAppData, which builds the Drive service and fills driveFiles. importWalletByGoogleDrive then
 * reads the chosen file into keystoreJson and shows the prompt, and importGoogleDrivePassword
 * restores the keypair from that JSON and opens the success screen. driveService and keystoreJson
 * carry state between these steps, so they must run in that order. createDemoAccount derives a
 * keypair, saves it as a keystore, backs it up and opens the main screen.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.App
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.bean.ImportByDriveBean
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ext.async
import ai.lorrenex.ext.launch
import ai.lorrenex.ext.launchTask
import ai.lorrenex.ui.activity.CreateSuccessActivity
import ai.lorrenex.ui.activity.MainActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.wallet.aalibrary.AAConstantData
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.mutableStateOf
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import unnamed.AppLogger
import unnamed.DriveServiceHelper
import unnamed.LoadingDialogUtils

class ImportWalletListViewModel : BaseViewModel() {

    // UI状态
    val importListVisible = mutableStateOf(false)
    val passwordPromptVisible = mutableStateOf(false)
    /**
     * A plain list, not Compose state: it is cleared and refilled before showImportList flips
     * importListVisible, and that flip is what makes the screen re-read it.
     */
    val driveFiles = mutableListOf<ImportByDriveBean>()

    /**
     * Null until listAppData's sign-in succeeds; until then, the safe calls skip the Drive request
     * and yield null.
     */
    private var driveService: DriveServiceHelper? = null
    /**
     * Holds the chosen file's JSON between importWalletByGoogleDrive and
     * importGoogleDrivePassword.
     */
    private var keystoreJson = ""


    private fun showPasswordPrompt() {
        passwordPromptVisible.value = true
    }


    /**
     * The activity start is posted through runOnUiThread so it runs on the UI thread whichever
     * thread calls this; the EventBus event is posted without waiting for that start.
     */
    private fun finishWalletCreation(activity: Activity) {
        activity.runOnUiThread {
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
        EventBus.getDefault().post(EventKeyData("WALLET_CREATE_SUCCESS"))
    }


    fun createDemoAccount(activity: Activity) {
        val words =
            "YOUR_DEMO_WALLET_MNEMONIC"
        // The derived keypair goes to saveStableKeystore only through onSuccess, so a failed
        // derivation saves nothing.
        launchTask(
            {
                val newVersion = AAConstantData.newVersion()
                val walletManager = getWalletManager()
                walletManager.evmManager.deriveKeypair(words, newVersion)
            },
            onSuccess = { keypair ->
                saveStableKeystore(activity, keypair)
            }, showLoading = true, isFinish = true, isNeedLoading = false
        )
    }

    fun hideImportList() {
        importListVisible.value = false
    }

    fun hidePasswordPrompt() {
        passwordPromptVisible.value = false
    }

    // 导入钱包相关操作
    fun importGoogleDrivePassword(activity: Activity, password: String) {
        // The prompt closes before restoring starts and stays closed if restoring fails, because
        // errors are only logged and isShowErrorMsg is false.
        hidePasswordPrompt()
        async({
            // Gson returns null for empty JSON, so the !! throws and the failure reaches error,
            // where it is only logged.
            val keystore = Gson().fromJson(keystoreJson, StableKeystore::class.java)
            getWalletManager().restoreKeypair(keystore!!, password)
        }, error = {
            AppLogger.logError(it)
        }, isShowErrorMsg = false, isShowLoading = true, interruptLoading = false) { keypair ->
            val intent = Intent(activity, CreateSuccessActivity::class.java)
            // The keypair travels as a Parcelable inside a nested Bundle, together with the import
            // type and the password, for CreateSuccessActivity to read.
            val bundle = Bundle()
            bundle.putParcelable("WALLET_KEYPAIR", keypair)
            intent.putExtra("BUNDLE_WALLET_KEYPAIR", bundle)
            intent.putExtra("CREATE_PASSWORD_TYPE", CreatePasswordType.ImportByDrive)
            intent.putExtra("PASSWORD", password)
            activity.startActivity(intent)
        }
    }

    fun importWalletByGoogleDrive(account: ImportByDriveBean) {
        // Cleared first so that a failed read leaves no JSON from an earlier file for
        // importGoogleDrivePassword.
        keystoreJson = ""
        async({
            // readFile yields a pair whose second element is stored as the keystore JSON, and the
            // prompt is shown only after it is stored.
            driveService?.readFile(account.id)
        }, success = {
            keystoreJson = it!!.second
            showPasswordPrompt()
        })
    }

    private fun showImportList() {
        importListVisible.value = true
    }

    fun listAppData(data: Intent) {
        // Expects the result intent of the sign-in started by signInGoogleDrive; the DRIVE_APPDATA
        // scope limits the service to the app's own app-data folder.
        GoogleSignIn.getSignedInAccountFromIntent(data)
            .addOnSuccessListener { googleAccount ->
                val credential = GoogleAccountCredential.usingOAuth2(
                    App.instance,
                    listOf(DriveScopes.DRIVE_APPDATA)
                ).apply {
                    selectedAccount = googleAccount.account
                }

                driveService = DriveServiceHelper(
                    Drive.Builder(
                        NetHttpTransport(),
                        GsonFactory.getDefaultInstance(),
                        credential
                    )
                        .setApplicationName("LorreNex")
                        .build()
                )

                launch({
                    // On success, each listed file maps to ImportByDriveBean(id, name). A null
                    // result or null file list still shows the list, now empty, after clearing the
                    // old entries.
                    driveService?.listFiles()
                }, success = {
                    LoadingDialogUtils.dismiss()
                    val datas = mutableListOf<ImportByDriveBean>()
                    it?.files?.forEach { driveFile ->
                        val name = driveFile.name
                        val fileId = driveFile.id
                        datas += ImportByDriveBean(fileId, name)
                    }
                    driveFiles.clear()
                    driveFiles.addAll(datas)
                    showImportList()
                })
            }
            .addOnFailureListener { e ->
                e?.cause?.let { cause ->
                    LoadingDialogUtils.dismiss()
                    // The loading dialog is dismissed and the error logged only when the failure
                    // has a cause.
                    AppLogger.logError(cause)
                }
            }
    }

    /**
     * 保存StableKeystore
     */
    private fun saveStableKeystore(activity: Activity, keypair: WalletKeypair) {
        async({
            val password = "As123456.."
            val stableKeystore = getWalletManager().createKeystore(password, keypair)
            // The keystore is returned only when saving reports true; otherwise the result is null
            // and success neither backs up nor navigates.
            if (getWalletManager().saveKeystore(stableKeystore)) {
                return@async stableKeystore
            }
            null
        }, isShowLoading = true, interruptLoading = true, success = {
            if (it != null) {
                // Runs only after saveKeystore reported true: the wallet key is backed up first,
                // then MainActivity is opened and the success event is posted.
                getWalletManager().backupWalletKey(it.walletKey)
                finishWalletCreation(activity)
            }

        })
    }


    fun signInGoogleDrive(activity: Activity, startActivity: ActivityResultLauncher<Intent>) {
        launch({
            // sign-in options asking for the Drive app-data scope
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope(DriveScopes.DRIVE_APPDATA))
                .build()
            // Building the client inside launch routes any exception to error, which dismisses the
            // loading dialog and logs the message only if it is non-empty; success launches the
            // sign-in intent through the caller's launcher.
            GoogleSignIn.getClient(activity, gso)
        }, error = {
            LoadingDialogUtils.dismiss()
            if (!TextUtils.isEmpty(it.localizedMessage)) {
                AppLogger.logMessage(it.localizedMessage!!)
            }

        }, isShowLoading = false, interruptLoading = true, success = {
            val intent = it.signInIntent
            startActivity.launch(intent)
        })
    }
}
