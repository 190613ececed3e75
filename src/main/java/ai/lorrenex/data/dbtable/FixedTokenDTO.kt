/*
 * Holds one token record of fifteen fields and carries it across Android Parcels. writeToParcel
 * writes the fields in declaration order, and CREATOR rebuilds them in that same order. Through
 * SaveItemNameInterface the record gives its symbol as its name and its address as its value. The
 * companion also supplies a ready-made PTS instance.
 */
package ai.lorrenex.data.dbtable

import ai.lorrenex.data.local.SaveItemNameInterface
import android.os.Parcel
import android.os.Parcelable

data class FixedTokenDTO(
    val address: String, val alias: String, val decimals: Int, val extra: String, val fixed: Int, val gas_limit: String, val id: Int, val img: String, val name: String, val point: Int, val price: String, val sub_type: Int, val symbol: String, val type: Int, val weight: Int
) : Parcelable, SaveItemNameInterface {
    /**
     * This order is the wire format. createFromParcel reads the same fifteen values in the same
     * sequence, so any added, removed or reordered field must change in both places, or each later
     * value lands in the wrong slot.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(address)
        out.writeString(alias)
        out.writeInt(decimals)
        out.writeString(extra)
        out.writeInt(fixed)
        out.writeString(gas_limit)
        out.writeInt(id)
        out.writeString(img)
        out.writeString(name)
        out.writeInt(point)
        out.writeString(price)
        out.writeInt(sub_type)
        out.writeString(symbol)
        out.writeInt(type)
        out.writeInt(weight)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun itemName(): String {
        return this.symbol
    }

    override fun itemValue(): String {
        return this.address
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FixedTokenDTO> = object : Parcelable.Creator<FixedTokenDTO> {
            override fun createFromParcel(parcel: Parcel): FixedTokenDTO {
                // Each !! holds because every String field is non-null and was never written as
                // null; a parcel with a null in one of those slots would throw here.
                return FixedTokenDTO(
                    parcel.readString()!!, // address
                    parcel.readString()!!, // alias
                    parcel.readInt(), // decimals
                    parcel.readString()!!, // extra
                    parcel.readInt(), // fixed
                    parcel.readString()!!, // gas_limit
                    parcel.readInt(), // id
                    parcel.readString()!!, // img
                    parcel.readString()!!, // name
                    parcel.readInt(), // point
                    parcel.readString()!!, // price
                    parcel.readInt(), // sub_type
                    parcel.readString()!!, // symbol
                    parcel.readInt(), // type
                    parcel.readInt()  // weight
                )
            }

            override fun newArray(size: Int): Array<FixedTokenDTO?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Builds a new instance on each call with address "0x0", name, alias and symbol "PTS",
         * point 10, and zero or empty values elsewhere.
         */
        fun ptsToken(): FixedTokenDTO {
            return FixedTokenDTO("0x0", "PTS", 0, "", 0, "0", 0, "", "PTS", 10, "0", 0, "PTS", 0, 0)
        }
    }
}
