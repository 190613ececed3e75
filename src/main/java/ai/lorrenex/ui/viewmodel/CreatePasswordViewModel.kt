/*
 * Collects the password screen's settings and opens the confirm-password screen. It forwards the
 * password, the invite code and the password type, and for imported wallets and password changes
 * it also passes on the wallet keypair.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.ui.activity.ConfirmPasswordActivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class CreatePasswordViewModel : BaseViewModel() {
    var passwordType: CreatePasswordType = CreatePasswordType.Created
    var inviteCode: String? = ""
        set(value) {
            // Null and blank values are stored as an empty string, so the invite code passed on is
            // never null.
            field = if (value.isNullOrBlank()) "" else value
        }

    /**
     * UI-specific logic for creating password - navigation
     * This handles the navigation to confirm password view
     */
    fun navigateToConfirmPassword(
        context: Activity,
        password: String
    ) {
        val intent = Intent(context, ConfirmPasswordActivity::class.java)
        intent.putExtra("PASSWORD", password)
        intent.putExtra("INVITE_CODE", inviteCode)
        intent.putExtra("CREATE_PASSWORD_TYPE", passwordType)
        when (passwordType) {
            CreatePasswordType.Imported, CreatePasswordType.ChangePassword -> {
                val bundle =
                    context.intent.getBundleExtra("BUNDLE_WALLET_KEYPAIR")!!
                val pair = bundle.getParcelable<WalletKeypair>("WALLET_KEYPAIR")

                // Only the keypair is placed in a fresh Bundle under the same key, instead of
                // passing on the caller's whole bundle.
                val bundle2 = Bundle()
                bundle2.putParcelable("WALLET_KEYPAIR", pair)
                intent.putExtra("BUNDLE_WALLET_KEYPAIR", bundle2)
            }

            else -> {
            }
        }
        context.startActivity(intent)
    }
}
