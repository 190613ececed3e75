/*
 * Drives the confirm-password step for creating a wallet, importing one, or changing a wallet's
 * password. The screen sets the mode with updateCreatePasswordType, sets the invite code with
 * setInviteCode, fills password, and then calls submit. submit branches on the mode. A new wallet
 * gets a freshly generated keypair, while an imported one reuses the keypair from the launching
 * intent. Both of those go on to CreateSuccessActivity. A password change instead rebuilds and
 * saves the keystore on the spot.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.blockchain.manager.evm.getEvmManager
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.local.CreatePasswordType
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ext.launch
import ai.lorrenex.ui.activity.CreateSuccessActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.DeviceUtils
import org.greenrobot.eventbus.EventBus
import unnamed.KeystoreCipher

class ConfirmPasswordViewModel : BaseViewModel() {
    var password = ""

    /**
     * Defaults to Created, so submit generates a new keypair unless the type is updated first.
     */
    private var createPasswordType = CreatePasswordType.Created

    private var inviteCode = ""

    /**
     * Builds a keystore from the keypair under the new password. With that result, it may attach
     * payment data, then saves the keystore and posts CHANGE_PASSWORD_SUCCESS on EventBus for
     * listeners.
     */
    fun changePassword(walletKeypair: WalletKeypair?, password: String) {
        launch(
            block = {
                getWalletManager().createKeystore(password, walletKeypair!!)
            },
            isShowLoading = true,
            interruptLoading = true,
        ) {
            // The check reads the keystore currently held in StableConfig, not the new one. When
            // that address supports free pay, the new keystore's passwordKey is encrypted with the
            // new password and stored as its Payment together with the device id.
            if (StableConfig.instance.getKeystore().isAddressSupportFreePay()) {
                val passwordKey = KeystoreCipher.encryptValue(it.passwordKey, password)
                val deviceId = DeviceUtils.getUniqueDeviceId()
                it.payment = StableKeystore.Payment(passwordKey, deviceId)
            }
            // Saving comes after the payment step, so the saved keystore includes any Payment set
            // above.
            getWalletManager().saveKeystore(it)
            EventBus.getDefault().post(
                EventKeyData("CHANGE_PASSWORD_SUCCESS")
            )
        }
    }

    fun submit(context: Activity) {
        when (createPasswordType) {
            CreatePasswordType.Created -> {
                launch(
                    block = {
                        getEvmManager().createWalletKeypair()
                    },
                    isShowLoading = true,
                    interruptLoading = true,
                    success = { walletKeypair ->
                        Intent(context, CreateSuccessActivity::class.java).let { intent ->
                            intent.putExtra("BUNDLE_WALLET_KEYPAIR",
                                Bundle().apply {
                                    putParcelable("WALLET_KEYPAIR", walletKeypair)
                                })
                            // CreateSuccessActivity receives the mode, invite code and password as
                            // extras under these keys.
                            intent.putExtra("CREATE_PASSWORD_TYPE", createPasswordType)
                            intent.putExtra("INVITE_CODE", inviteCode)
                            intent.putExtra("PASSWORD", password)
                            context.startActivity(intent)
                        }
                    }
                )
            }
            CreatePasswordType.Imported -> {
                // Imported mode expects the launching intent to carry the keypair bundle under
                // BUNDLE_WALLET_KEYPAIR. The keypair is passed on unchanged, and no invite code is
                // added.
                val bundle = context.intent.getBundleExtra("BUNDLE_WALLET_KEYPAIR")!!
                val walletKeypair = bundle.getParcelable<WalletKeypair>("WALLET_KEYPAIR")
                Intent(context, CreateSuccessActivity::class.java).let { intent ->
                    intent.putExtra("BUNDLE_WALLET_KEYPAIR",
                        Bundle().apply {
                            putParcelable("WALLET_KEYPAIR", walletKeypair)
                        })
                    intent.putExtra("CREATE_PASSWORD_TYPE", createPasswordType)
                    intent.putExtra("PASSWORD", password)
                    context.startActivity(intent)
                }
            }
            CreatePasswordType.ChangePassword -> {
                val bundle = context.intent.getBundleExtra("BUNDLE_WALLET_KEYPAIR")!!
                val walletKeypair = bundle.getParcelable<WalletKeypair>("WALLET_KEYPAIR")
                // Change mode reads the keypair the same way, but saves the keystore here instead
                // of opening CreateSuccessActivity.
                changePassword(walletKeypair, password)
            }
            else -> {}
        }
    }

    fun updateCreatePasswordType(createPasswordType: CreatePasswordType) {
        this.createPasswordType = createPasswordType
    }

    fun setInviteCode(code: String?) {
        // Null, empty or whitespace-only codes become an empty string, so inviteCode is never
        // null.
        inviteCode = if (code.isNullOrBlank()) "" else code
    }
}
