/*
 * Holds the create-wallet and import-wallet prompt flags as Compose state and launches the two
 * onboarding screens. The flags are seeded from the stable manager when the view model is built.
 * The hide methods only clear the on-screen flag. The dismiss methods also persist false, so the
 * prompt stays off the next time the view model is created.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.ui.activity.ImportWalletListActivity
import ai.lorrenex.ui.activity.InviteCodeActivity
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.mutableStateOf

class StartViewModel : BaseViewModel() {
    val showCreateWallet = mutableStateOf(false)
    val showImportWallet = mutableStateOf(false)

    fun isImportWalletShown(): Boolean {
        return showImportWallet.value
    }

    fun isCreateWalletShown(): Boolean {
        return showCreateWallet.value
    }

    fun dismissImportWallet() {
        hideImportWallet()
        getStableManager().setShowImportWallet(false)
    }

    fun dismissCreateWallet() {
        hideCreateWallet()
        getStableManager().setShowCreateWallet(false)
    }

    fun hideCreateWallet() {
        showCreateWallet.value = false
    }

    fun hideImportWallet() {
        showImportWallet.value = false
    }

    /**
     * This sends the CREATE_PASSWORD_TYPE key with Created, while openImportWalletList sends the
     * same key with Imported.
     */
    fun openInviteCode(context: Context) {
        val intent = Intent(context, InviteCodeActivity::class.java).apply {
            putExtra(
                "CREATE_PASSWORD_TYPE",
                CreatePasswordType.Created,
            )
        }
        context.startActivity(intent)
    }



    fun openImportWalletList(context: Context) {
        val intent = Intent(context, ImportWalletListActivity::class.java).apply {
            putExtra(
                "CREATE_PASSWORD_TYPE",
                CreatePasswordType.Imported,
            )
        }
        context.startActivity(intent)
    }

    /**
     * init runs after the property initializers above, so the false defaults are replaced at once
     * by the stored values.
     */
    init {
        showCreateWallet.value = getStableManager().shouldShowCreateWallet()
        showImportWallet.value = getStableManager().shouldShowImportWallet()
    }
}
