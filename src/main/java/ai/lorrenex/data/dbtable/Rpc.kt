/*
 * Holds one RPC entry of six string fields and makes it Parcelable. writeToParcel writes the
 * fields in declaration order, and CREATOR reads them back in that same order.
 */
package ai.lorrenex.data.dbtable

import ai.lorrenex.data.local.BlockChainUrl
import android.os.Parcel
import android.os.Parcelable

data class Rpc(
    val extra: String, val name: String, val region: String, val type: String, val updated_at: String, val url: String
) : Parcelable, BlockChainUrl {
    /**
     * The write order must match the read order in createFromParcel exactly; changing one without
     * the other shifts every later value.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(extra)
        out.writeString(name)
        out.writeString(region)
        out.writeString(type)
        out.writeString(updated_at)
        out.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Rpc> = object : Parcelable.Creator<Rpc> {
            // Every field is a non-null String, so none was written as null and each !! is
            // expected to pass.
            override fun createFromParcel(parcel: Parcel): Rpc {
                return Rpc(
                    parcel.readString()!!, // extra
                    parcel.readString()!!, // name
                    parcel.readString()!!, // region
                    parcel.readString()!!, // type
                    parcel.readString()!!, // updated_at
                    parcel.readString()!!  // url
                )
            }

            override fun newArray(size: Int): Array<Rpc?> {
                return arrayOfNulls(size)
            }
        }
    }
}
