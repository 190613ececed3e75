/*
 * Backs up the current wallet keystore's JSON to the signed-in user's Google Drive app-data folder
 * and reports whether a backup file already exists there. initGoogleDriveHelper builds a sign-in
 * client with the drive.appdata scope and launches its intent; the caller then hands the returned
 * Intent to listAppDataAndBackup, which builds the Drive service, stores the helper, lists files
 * and sets driveFile and backupState. backup then either creates a new file or overwrites the
 * found one. Both write paths post a BACKUP_SUCCESS event, record the wallet key with the wallet
 * manager and show a success message.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.App
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ext.async
import ai.lorrenex.ext.launch
import ai.lorrenex.ui.activity.BackupMnemonicsActivity
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.mutableIntStateOf
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import org.greenrobot.eventbus.EventBus
import unnamed.ClipboardHelper
import unnamed.DriveAppDataHelper
import unnamed.LoadingDialogUtils
import unnamed.ScopeUtils

class BackupViewModel : BaseViewModel() {

    /**
     * Set from outside; its walletKey is recorded after a successful upload, and
     * openMnemonicsBackup needs it non-null.
     */
    var walletKeypair: WalletKeypair? = null
    /**
     * Null until a sign-in result reaches listAppDataAndBackup, so backupWallet before that only
     * shows an error.
     */
    private var driveAppDataHelper: DriveAppDataHelper? = null
    /**
     * The Drive file whose name matched the keystore in the last listing; null means the next
     * backup creates a new file.
     */
    private var driveFile: File? = null

    // 1: not checked yet, 2: no backup file on Drive, 3: backup file found on Drive
    val backupState = mutableIntStateOf(1)

    /**
     * Creates a new app-data file named by keystore.driveFileName holding keystore.backupJson.
     */
    fun backupWallet(context: Context, keystore: StableKeystore) {
        if (driveAppDataHelper != null) {
            async(block = {
                driveAppDataHelper!!.createFile(keystore.driveFileName, keystore.backupJson)
            }, isShowLoading = true, success = {
                EventBus.getDefault().post(EventKeyData("BACKUP_SUCCESS"))
                getWalletManager().backupWalletKey(walletKeypair?.walletKey.toString())
                LoadingDialogUtils.dismiss()
                ClipboardHelper.showSuccess(context.getString(R.string.success))
            })
        } else {
            // Dismisses any loading dialog still showing before the error appears.
            LoadingDialogUtils.dismiss()
            ClipboardHelper.showError(context.getString(R.string.unknown_error))
        }
    }

    fun backup(activity: Activity) {
        // driveFile is set only after the helper exists, so the else branch can force-unwrap both.
        if (driveFile == null) {
            backupWallet(
                activity,
                StableConfig.instance.keystore
            )
        } else {
            // Overwrites the existing backup instead of creating a second file with the same name.
            saveFileJson(
                activity,
                driveAppDataHelper!!,
                driveFile!!,
                StableConfig.instance.keystore
            )
        }
    }

    fun initGoogleDriveHelper(
        activity: Activity,
        startActivity: ActivityResultLauncher<Intent>
    ) {
        // The second lambda handles failures and shows a message only when the exception's
        // localized text is non-empty.
        launch({
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata")).build().let {
                    GoogleSignIn.getClient(activity, it)
                }
        }, {
            if (!TextUtils.isEmpty(it.localizedMessage)) {
                ClipboardHelper.showError(it.localizedMessage!!)
            }
        }, isShowLoading = true, success = {
            startActivity.launch(it.signInIntent)
        })
    }

    /**
     * Passes the existing file's id and name so the helper writes over that file.
     */
    fun saveFileJson(
        context: Context,
        driveAppDataHelper: DriveAppDataHelper,
        file: File?,
        keystore: StableKeystore
    ) {
        async(
            block = {
                driveAppDataHelper.saveFile(
                    (file)?.id, (file)?.name,
                    keystore.backupJson
                )
            }, isShowLoading = true, success = {
                EventBus.getDefault().post(EventKeyData("BACKUP_SUCCESS"))
                getWalletManager().backupWalletKey(walletKeypair?.walletKey.toString())
                LoadingDialogUtils.dismiss()
                ClipboardHelper.showSuccess(context.getString(R.string.success))
            }
        )
    }

    fun listAppDataAndBackup(context: Context, keystore: StableKeystore?, data: Intent?) {
        // A null keystore leaves the helper, driveFile and backupState unchanged.
        if (null == keystore) return
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener { googleAccount ->
            val credential = GoogleAccountCredential
                .usingOAuth2(
                    App.appContext,
                    ScopeUtils.singletonList("https://www.googleapis.com/auth/drive.appdata")
                )
            // Binds the OAuth credential to the account returned by sign-in, so Drive calls act as
            // that user.
            credential.setSelectedAccount(googleAccount.account)
            val service = Drive.Builder(
                NetHttpTransport(), GsonFactory.getDefaultInstance(),
                credential
            )
                .setApplicationName("SampleApp")
                .build()
            // Each sign-in result replaces the helper with one built on the new service.
            driveAppDataHelper = DriveAppDataHelper(service)
            async(block = {
                driveAppDataHelper!!.queryFiles()
            }, isShowLoading = true, isShowErrorMsg = false, success = {
                var fileTemp: File? = null
                it.files?.forEach { file ->
                    if (file.name == keystore.driveFileName) {
                        // The loop does not stop at a match, so when several files share the name
                        // the last one listed is kept.
                        fileTemp = file
                    }
                }
                LoadingDialogUtils.dismiss()
                fileTemp?.let {
                    // 3 means a backup exists, so backup will overwrite driveFile.
                    backupState.intValue = 3
                } ?: kotlin.run {
                    // 2 means no file matched, including when the listing had no files.
                    backupState.intValue = 2
                }
                driveFile = fileTemp
            })
        }.addOnFailureListener { e ->
            LoadingDialogUtils.dismiss()
            // Only the failure's cause is shown; a failure without a cause just dismisses the
            // loading dialog.
            e?.cause?.let {
                ClipboardHelper.showException(it)
            }
        }
    }

    /**
     * Does nothing when walletKeypair is null; otherwise the keypair travels as a Parcelable
     * inside a nested Bundle extra.
     */
    fun openMnemonicsBackup(mActivity: Activity) {
        walletKeypair?.let {
            val intent = Intent(mActivity, BackupMnemonicsActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("WALLET_KEYPAIR", it)
            intent.putExtra("BUNDLE_WALLET_KEYPAIR", bundle)
            mActivity.startActivity(intent)
        }
    }
}
