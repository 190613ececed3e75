/*
 * Drives the mnemonic backup screen for the keypair put in keypairState. That keypair must hold a
 * mnemonic before the copy or split methods run, or they throw. backupAndFinish first posts a
 * BACKUP_SUCCESS event, then records the wallet key with the wallet manager, then closes the
 * activity.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.local.EventKeyData

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.compose.runtime.mutableStateOf

import org.greenrobot.eventbus.EventBus

import unnamed.showToast

class BackupMnemonicsViewModel : BaseViewModel() {
    val keypairState = mutableStateOf<WalletKeypair?>(null)

    fun getNormalizedMnemonic(): String = keypairState.value?.mnemonic!!.trim().trim()

    fun copyMnemonic(activity: Activity) {
        val clipData: ClipData = ClipData.newPlainText("mnemonics", getNormalizedMnemonic())
        val clipboardManager: ClipboardManager =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(clipData)
    }

    /**
     * Splits on single spaces only, so runs of spaces inside the mnemonic yield empty entries.
     */
    fun splitMnemonicWords(): List<String> = getNormalizedMnemonic().split(" ")

    fun backupAndFinish(activity: Activity) {
        // A missing or empty walletKey shows an error toast and returns. Nothing is posted and the
        // activity stays open.
        if (keypairState.value?.walletKey.isNullOrEmpty()) {
            activity.getString(R.string.unknown_error).showToast()
            return
        }
        // Mark backup success
        EventBus.getDefault().post(EventKeyData("BACKUP_SUCCESS"))
        // Backup walletKey
        getWalletManager().backupWalletKey(keypairState.value?.walletKey.toString())
        // Finish
        activity.finish()
    }

}
