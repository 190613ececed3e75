/*
 * Records the selected wallet: a private one with only AAConstantData, or a corporate one that
 * pairs CorporateData with AAConstantData. privateWallet exposes the AAConstantData in either
 * case.
 */
package ai.lorrenex.data.local

import ai.lorrenex.data.blockchain.StableKeystore

import android.wallet.aalibrary.AAConstantData

class SelectWallet {
    private var aaConstantData: AAConstantData? = null
    var corporateWallet: StableKeystore.CorporateData? = null
        private set

    val privateWallet: AAConstantData?
         get()  = aaConstantData

    /**
     * Also true before any setter runs, while privateWallet is still null.
     */
    fun isPrivateWallet(): Boolean = corporateWallet == null

    fun setCorporateWallet(
        corporateWallet: StableKeystore.CorporateData,
        aaConstantData: AAConstantData
    ) {
        this.corporateWallet = corporateWallet
        this.aaConstantData = aaConstantData
    }

    fun setPrivateWallet(privateWallet: AAConstantData) {
        this.aaConstantData = privateWallet
        // Clearing corporate data is what makes isPrivateWallet report true afterwards.
        this.corporateWallet = null
    }

}
