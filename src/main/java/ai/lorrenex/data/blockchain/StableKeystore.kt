/*
 * Holds one wallet's keystore record: the encrypted key material, each chain's public key and
 * corporate multi-sign settings, and an optional payment ciphertext. It also derives values from
 * these fields, such as the contract constants for the version, a backup JSON without the payment
 * block, a compressed public key and a password lookup key. The nested types are parceled by
 * @Parcelize. The outer class is parceled by hand, so writeToParcel and Creator.createFromParcel
 * must handle the fields in exactly the same order.
 */
package ai.lorrenex.data.blockchain

import ai.lorrenex.blockchain.manager.evm.getEvmManager
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.wallet.aalibrary.AAConstantData
import android.wallet.aalibrary.ContractType
import com.google.gson.Gson
import java.math.BigInteger
import java.util.UUID
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator
import org.web3j.utils.Numeric

/**
 * The name defaults to the generated id. walletCrypto has no default, so every construction must
 * supply it.
 */
data class StableKeystore(
    var id: String = UUID.randomUUID().toString(),
    var name: String = id, // wallet name
    var version: String = "1",
    val displayVersionRange: String? = "1",
    var selectedCorporateName: String? = "",
    var walletKey: String = "",
    var time: String = System.currentTimeMillis().toString(),
    var chains: MutableList<Chain> = ArrayList(),
    var payment: Payment? = null,
    var walletCrypto: WalletCrypto,
) : Parcelable {

    @Parcelize
    data class Chain(
        var chaintype: String = "",
        var pubKey: String = "",
        var path: String = "",
        var extra: String = "",
        var corporateList: MutableList<CorporateData>? = null,
    ) : Parcelable

    @Parcelize
    data class CorporateData(
        var corporateName: String = "",
        var multiSignAddressList: MutableList<String>? = null,
        var createAddressList: MutableList<String>? = null,
        var threshold: Int? = 2,
        var contractAddress: String = "",
        var chainId: String,
    ) : Parcelable

    @Parcelize
    data class WalletCrypto(
        var ciphertext: String = "",
        var cipherparams: CipherParams = CipherParams(),
        var cipher: String = "",
        var kdf: String = "",
        var kdfparams: KdfParams = KdfParams(),
        var mac: String = ""
    ) : Parcelable {
    }

    @Parcelize
    data class Payment(
        var ciphertext: String = "",
        var tag: String = ""
    ) : Parcelable {
    }

    @Parcelize
    data class CipherParams(
        var iv: String = "",
        var type: String = "",
        var extra: String = "",
    ) : Parcelable

    @Parcelize
    data class KdfParams(
        var r: String = "",
        var p: String = "",
        var n: String = "",
        var dklen: String = "",
        var salt: String = ""
    ) : Parcelable {
    }


    /**
     * Resolved from version again on each access, so a change to version takes effect the next
     * time it is read.
     */
    val aAConstantData: AAConstantData
        get() {
        return AAConstantData.getAAConstantDataForVersion(version)
    }

    val backupJson: String
        get() {
            // copy gives a new object with payment set to null, so the payment ciphertext never
            // reaches the backup JSON and this instance keeps its payment.
            val stableKeystore = this.copy(
                payment = null,
            )
            return Gson().toJson(stableKeystore)
        }

    val compressWalletKeyNoPrefix: String
        get() {
            return Companion.compressWalletKeyNoPrefix(walletKey)
        }

    val compressWalletKey: String
        get() {
            return Numeric.prependHexPrefix(compressWalletKeyNoPrefix)
        }

    /**
     * Only the first chain whose chaintype matches is searched, and later chains of the same type
     * are ignored. This returns null when no chain matches or that chain's corporateList is null,
     * and an empty list when no entry has the given chainId.
     */
    fun getCorporateDataByChainType(chainType: String, chainId: String): List<CorporateData>? {
        for (chain in this.chains) {
            if (TextUtils.equals(chain.chaintype, chainType)) {
                return chain.corporateList?.filter { it.chainId == chainId }
            }
        }
        return null
    }

    /**
     * Builds a fresh list on each call from every chain's corporate entries, skipping null and
     * empty lists. Adding to the result does not change chains.
     */
    val corporateList: MutableList<CorporateData>
        get() {
        val allChains = mutableListOf<CorporateData>()
        for (chain in this.chains) {
            chain.corporateList?.let {
                if (it.isNotEmpty()) {
                    allChains.addAll(it)
                }
            }
        }
        return allChains
    }

    val driveFileName: String
        get() {
        return getEvmManager().driveFileName(this, null)
    }

    fun getDriveFileNameKey(): String {
        return this.walletKey
    }

    val keystoreVersion: String
        get() {
        // Both spellings of the first version map to the V1Private type plus "_1". Any other
        // version string is returned unchanged.
        return if (this.version == "1.0.0" || this.version == "1") {
            return "${ContractType.V1Private.type}_1"
        } else {
            this.version
        }
    }

    val newVersion: Map<ContractType, List<AAConstantData>>
        get() {
        // A null or empty range falls back to "1", matching the constructor default.
        val displayVersion = if (this.displayVersionRange.isNullOrEmpty()) {
            "1"
        } else {
            this.displayVersionRange
        }
        return AAConstantData.getNewVersion(displayVersion)
    }


    val passwordKey: String
        get() {
        // Joins the wallet key and the KDF salt. For example, walletKey "ab12" and salt "s9" give
        // "ab12_s9".
        return "${walletKey}_${walletCrypto.kdfparams.salt}"
    }

    val theSelectedCorporateName: String
        get() {
        return this.selectedCorporateName.orEmpty()
    }

    /**
     * True only when a payment is present and its ciphertext is not empty.
     */
    fun isAddressSupportFreePay(): Boolean {
        try {
            if (payment != null) {

                if (!TextUtils.isEmpty(payment!!.ciphertext)) {
                    return true
                }
            }

        } catch (exception: Exception) {

        }
        return false
    }

    /**
     * True only when the contract type resolved from version equals the V2Corporate type.
     */
    fun isCorporateWallet(): Boolean {
        val contractType = aAConstantData.contractType
        if (contractType != ContractType.V1Private.type) {
            if (contractType == ContractType.V2Corporate.type) {
                return true
            }
        }
        return false
    }

    /**
     * Reads the fields in the order writeToParcel writes them. id, name, version, walletKey and
     * time are asserted non-null with !!, so a null in any of them throws.
     */
    class Creator : Parcelable.Creator<StableKeystore> {
        override fun createFromParcel(parcel: Parcel): StableKeystore {
            val id = parcel.readString()
            val name = parcel.readString()
            val version = parcel.readString()
            val displayVersionRange = parcel.readString()
            val selectedCorporateName = parcel.readString()
            val walletKey = parcel.readString()
            val time = parcel.readString()
            val chains = mutableListOf<StableKeystore.Chain>()
            // The range end is evaluated once, so the count written by writeToParcel is read a
            // single time before the chains that follow it.
            for (i in 0 until parcel.readInt()) {
                chains.add(parcelableCreator<StableKeystore.Chain>().createFromParcel(parcel))
            }
            // A flag of 0 means no payment was written. Any other value means a Payment follows.
            val payment = if (parcel.readInt() == 0) null else parcelableCreator<Payment>().createFromParcel(parcel)
            val walletCrypto = parcelableCreator<WalletCrypto>().createFromParcel(parcel)

            return StableKeystore(id!!, name!!, version!!, displayVersionRange, selectedCorporateName, walletKey!!, time!!, chains, payment, walletCrypto)
        }

        override fun newArray(size: Int): Array<StableKeystore?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes a count before the chains and a 0/1 flag before the optional payment, which Creator
     * uses to rebuild the lists and nullability.
     */
    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeString(version)
        out.writeString(displayVersionRange)
        out.writeString(selectedCorporateName)
        out.writeString(walletKey)
        out.writeString(time)
        out.writeInt(chains.size)
        for (chain in chains) {
            chain.writeToParcel(out, i)
        }
        if (payment == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            payment!!.writeToParcel(out, i)
        }
        walletCrypto.writeToParcel(out, i)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StableKeystore> = Creator()

        /**
         * compress public key
         * @param walletKey
         * @return compress hex string
         */
        fun compressWalletKeyNoPrefix(walletKey: String): String {
            // The key is read as a number and zero-padded to 128 hex digits, which is 64 bytes.
            // The first half is x and the second half is y. The prefix byte is 03 when y is odd
            // and 02 when y is even. For example, a y ending in hex 7 gives 03. The 33-byte result
            // becomes 66 hex characters.
            val publicKeyBigInt = Numeric.toBigInt(walletKey)
            // Padding keeps the leading zeros that toBigInt dropped, so the split at 64 digits
            // stays aligned with x and y.
            val paddedHex = Numeric.toHexStringNoPrefixZeroPadded(publicKeyBigInt, 128)
            val x = paddedHex.substring(0, 64)
            val xBigInt: BigInteger = x.toBigInteger(16)
            val y = paddedHex.substring(64, 128)
            val yBigInt: BigInteger = y.toBigInteger(16)
            val prefix: Byte = if (yBigInt.testBit(0)) 0x03 else 0x02
            val result = ByteArray(33)
            result[0] = prefix
            // Padding to 32 bytes keeps a small x from shifting left in the result array.
            val xBytes: ByteArray = Numeric.toBytesPadded(xBigInt, 32)
            System.arraycopy(xBytes, 0, result, 1, xBytes.size)
            return Numeric.toHexStringNoPrefix(result)
        }
    }
}
