/*
 * Derives a keypair from the typed import text and, on success, opens password creation with that
 * keypair. The derivation runs inside runAsync. It uses the old key version when checkAllVersion
 * is set and the new one otherwise. CreatePasswordActivity receives the same flag, the Imported
 * type, and the keypair as a parcelable under WALLET_KEYPAIR in a bundle under
 * BUNDLE_WALLET_KEYPAIR.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.ext.runAsync
import ai.lorrenex.ui.activity.CreatePasswordActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.wallet.aalibrary.AAConstantData
import androidx.compose.ui.text.input.TextFieldValue

class ImportWalletViewModel : BaseViewModel() {
    var importedKey: String? = null
    fun importMn(context: Context, importKey: TextFieldValue, checkAllVersion: Boolean) {
        runAsync({
            val version =
                if (checkAllVersion) AAConstantData.oldVersion() else AAConstantData.newVersion()
            getWalletManager().evmManager.deriveKeypair(importKey.text, version)
        }, successFlag = true, failureFlag = true, success = {
            val intent = Intent(context, CreatePasswordActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("WALLET_KEYPAIR", it)
            intent.putExtra("BUNDLE_WALLET_KEYPAIR", bundle)
            intent.putExtra("CREATE_PASSWORD_TYPE", CreatePasswordType.Imported)
            intent.putExtra("CHECK_ALL_VERSION", checkAllVersion)
            context.startActivity(intent)
        })
    }
}
