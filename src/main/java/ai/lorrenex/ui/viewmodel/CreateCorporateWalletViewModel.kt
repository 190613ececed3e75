/*
 * Holds the state for creating a corporate wallet. Choosing a corporate type derives three signers
 * and an account address through SimpleAccountFactory. Uploading posts the local key, that address
 * and the compressed wallet key to the type's URL. On the post's second callback, the signers are
 * stored as corporate data in the keystore, an event is posted and the activity finishes. The
 * signers list is shared between address calculation and saving, so onCorporateTypeChanged must
 * run before uploadCorporateKey.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getLocalKey
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.bean.CorporateTypeRes
import ai.lorrenex.data.bean.MessageCreateReq
import ai.lorrenex.data.bean.UploadKeyReq
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ext.launch
import ai.lorrenex.repository.network.CorporateRequestUtil

import android.app.Activity
import android.wallet.aalibrary.AAConstantData
import android.wallet.aalibrary.accounts.SimpleAccountFactory

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import java.math.BigInteger

import org.greenrobot.eventbus.EventBus
import org.web3j.abi.datatypes.Address
import org.web3j.crypto.Keys
import org.web3j.utils.Numeric

import unnamed.ClipboardHelper
import unnamed.LoadingDialogUtils
import unnamed.SortJsonUtils

class CreateCorporateWalletViewModel : BaseViewModel() {

    /**
     * Only hideLoading changes this flag; the upload shows progress through LoadingDialogUtils
     * instead.
     */
    val isLoading: MutableState<Boolean> = mutableStateOf(false)
    var corporateType: MutableState<CorporateTypeRes?> = mutableStateOf(null)
    /**
     * Stays empty until a corporate type is chosen, is recomputed on each type change, and is sent
     * in the upload request.
     */
    val walletAddress: MutableState<String> = mutableStateOf("")

    /**
     * Read once when the view model is built, then used both as a signer and in the upload
     * request.
     */
    val localKey = getWalletManager().getLocalKey()

    /**
     * Filled in role order by calculateWalletAddress and passed unsorted to saveCorporateWallet;
     * only the address computation sorts a copy.
     */
    private val signers = mutableListOf<String>()

    fun createCorporateWallet(password: String, activity: Activity) {
        hideLoading()
        uploadCorporateKey(activity)
    }

    fun uploadCorporateKey(activity: Activity) {
        LoadingDialogUtils.showPersistent()
        val url = corporateType.value?.url
        // Without a chosen type there is no endpoint, so the persistent dialog is dismissed before
        // returning rather than left on screen.
        if (url == null) {
            LoadingDialogUtils.dismiss()
            return
        }
        val uploadKeyReq = UploadKeyReq(localKey,walletAddress.value,StableConfig.instance.keystore.compressWalletKey)
        // Serializes the request with its keys in sorted order.
        val req = SortJsonUtils.toSortedJson(MessageCreateReq::class.java,uploadKeyReq)
        launch(
            {
                CorporateRequestUtil.instance
                    .post(
                        url,
                        req,
                        {
                            // The first callback copies the value it receives to the clipboard and
                            // dismisses the dialog; nothing is saved on this path.
                            ClipboardHelper.copyText(it)
                            LoadingDialogUtils.dismiss()
                        },
                        {
                            LoadingDialogUtils.dismiss()
                            // The second callback saves the wallet with the current signers, which
                            // also finishes the activity.
                            saveCorporateWallet(activity,signers)
                        },
                    )
            },
            success = {
                LoadingDialogUtils.dismiss()
            }
        )
    }

    fun hideLoading() {
        isLoading.value = false
    }

    fun isLoadingVisible(): Boolean = isLoading.value

    /**
     * Saves the corporate wallet into the keystore's chain list after a successful upload
     */
    private fun saveCorporateWallet(activity: Activity, addresses: List<String>) {
        // Returns without saving if the type has been cleared since the upload began.
        val corporateTypeRes = corporateType.value ?: return

        val stableKeystore = StableConfig.instance.keystore

        // Find the chain for this corporate type
        val targetChain = stableKeystore.chains.find { it.chaintype == corporateTypeRes.chain_type }

        // Get or create corporate list for this chain
        val corporateList = targetChain?.corporateList?.takeIf { it.isNotEmpty() }?.toMutableList()
            ?: mutableListOf()

        // Create new corporate data
        val newCorporateData = StableKeystore.CorporateData(
            corporateName = corporateTypeRes.team,
            multiSignAddressList = addresses.toMutableList(),
            createAddressList = addresses.toMutableList(),
            chainId = corporateTypeRes.chain_id
        )

        // Add or update corporate in the list for this chain
        // Check if corporate already exists for this chain
        if (corporateList.isNotEmpty()) {
            // Update existing corporate
            val corpIndex = corporateList.indexOfFirst {
                // Entries match by team name only, so creating again for the same team replaces
                // its entry: with [A, B], team B gives [A, new] and team C gives [A, B, new].
                it.corporateName == corporateTypeRes.team
            }
            if (corpIndex >= 0) {
                corporateList[corpIndex] = newCorporateData
            } else {
                corporateList.add(newCorporateData)
            }
        } else {
            // Start the list with this corporate
            corporateList.add(newCorporateData)
        }

        // Attach the list to every chain of this type
        stableKeystore.chains.forEach {
            if (it.chaintype == corporateTypeRes.chain_type) {
                // Every matching chain receives the same list instance, built from the first
                // matching chain's list, so later edits through one chain show in all of them.
                it.corporateList = corporateList
            }
        }

        // Update keystore
        stableKeystore.version = AAConstantData.V3.keystoreVersion
        // Makes the new corporate the selected one in the saved keystore.
        stableKeystore.selectedCorporateName = corporateTypeRes.team

        // Save to storage
        getWalletManager().saveKeystore(stableKeystore)

        // Notify that the corporate wallet was created
        EventBus.getDefault().post(EventKeyData("CREATE_CORPORATE_WALLET_SUCCESS"))
        // Closes the creating screen only after the keystore is saved and the event posted.
        activity.finish()
    }

    fun onCorporateTypeChanged(res: CorporateTypeRes?) {
        corporateType.value = res
        calculateWalletAddress()
    }

    private fun calculateWalletAddress() {
        val res = corporateType.value ?: return
        signers.clear()
        // Role order: if the manager key equals the boss key ignoring case, the signers are
        // manager, local, admin. If the manager key differs, they are manager, local, boss. With
        // no manager key, they are admin, local, boss. Each branch adds exactly three signers.
        if (res.manager_key.isNotEmpty()) {
            if (res.manager_key.lowercase() == res.boss_key.lowercase()) {
                signers.add(res.manager_key)
                signers.add(localKey)
                signers.add(res.admin_key)
            } else {
                signers.add(res.manager_key)
                signers.add(localKey)
                signers.add(res.boss_key)
            }
        } else {
            signers.add(res.admin_key)
            signers.add(localKey)
            signers.add(res.boss_key)
        }
        // Keys are parsed as hex numbers and sorted numerically, so role order does not change the
        // address; for example, 0x0a sorts before 0x0b wherever each was added.
        val signerBigInts = signers.map { Numeric.toBigInt(it) }
        // The sorted signers, the V3 keystore version, the literal 2 and the chain id feed the
        // factory computation, and the result is shown in its mixed-case checksum form.
        this.walletAddress.value = Keys.toChecksumAddress(
            SimpleAccountFactory.computeAccountAddress(
                signerBigInts.sorted().map { Address(it) },
                AAConstantData.V3.keystoreVersion,
                java.math.BigInteger("2"),
                res.chain_id
            )
        )
    }
}
