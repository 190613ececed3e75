/*
 * Holds a wallet's address, version, public key, mnemonic, private key, keystore, path, encryption
 * type, wallet key, display version range and a string map, and flattens them into an Android
 * Parcel by hand. writeToParcel writes the ten strings in a fixed order, then the map size and its
 * pairs. CREATOR.createFromParcel reads them back in that same order and rebuilds the object
 * through the primary constructor. Any field added or moved must change both sides identically, or
 * every later read is shifted.
 */
package ai.lorrenex.data.blockchain

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class WalletKeypair(
    var address: String? = null,
    var version: String = "",
    var pubKey: String? = null,
    var mnemonic: String? = null,
    var privateKey: String? = null,
    var keystore: String? = null,
    var path: String? = null,
    var encryptionType: String? = null,
    var walletKey: String = "",
    val displayVersionRange: String = "1",
    var extra: HashMap<String, String> = hashMapOf()
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

        // The order here must match createFromParcel exactly; the nullable fields may write null.
        dest.writeString(address)
        dest.writeString(version)
        dest.writeString(pubKey)
        dest.writeString(mnemonic)
        dest.writeString(privateKey)
        dest.writeString(keystore)
        dest.writeString(path)
        dest.writeString(encryptionType)
        dest.writeString(walletKey)
        dest.writeString(displayVersionRange)

        // map is written as its size followed by key/value pairs
        dest.writeInt(extra.size)
        for ((key, value) in extra) {
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    /**
     * Android finds the Parcelable factory through the static field named CREATOR, which this
     * named companion provides.
     */
    companion object CREATOR : Parcelable.Creator<WalletKeypair> {
        override fun createFromParcel(parcel: Parcel): WalletKeypair {

            val address = parcel.readString()
            // version, walletKey and displayVersionRange are written from non-null properties, so
            // the !! reads only fail on a parcel written in a different layout.
            val version = parcel.readString()!!
            val pubKey = parcel.readString()
            val mnemonic = parcel.readString()
            val privateKey = parcel.readString()
            val keystore = parcel.readString()
            val path = parcel.readString()
            val encryptionType = parcel.readString()
            val walletKey = parcel.readString()!!
            val versionRange = parcel.readString()!!

            val size = parcel.readInt()
            // The capacity is preset to the written entry count, so a map of 5 entries reserves
            // room for 5.
            val extra = HashMap<String, String>(size)
            repeat(size) {
                // Kotlin evaluates the key read before the value read, matching the key-then-value
                // write order.
                extra[parcel.readString()!!] = parcel.readString()!!
            }

            return WalletKeypair(
                address,
                version,
                pubKey,
                mnemonic,
                privateKey,
                keystore,
                path,
                encryptionType,
                walletKey,
                versionRange,
                extra
            )
        }

        override fun newArray(size: Int): Array<WalletKeypair?> {
            return arrayOfNulls(size)
        }
    }
}
