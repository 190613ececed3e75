/*
 * Holds ten string fields, only url nullable, and makes the record Parcelable. writeToParcel
 * writes the fields in declaration order and Creator.createFromParcel reads them back in that same
 * order, so adding, removing or reordering a field means changing both together.
 */
package ai.lorrenex.data.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class CorporateTypeRes(
    val admin_key: String,
    val boss_key: String,
    val chain_id: String,
    val chain_type: String,
    val manager: String,
    val manager_email: String,
    val manager_key: String,
    val team: String,
    val type: String,
    val url: String?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(admin_key)
        out.writeString(boss_key)
        out.writeString(chain_id)
        out.writeString(chain_type)
        out.writeString(manager)
        out.writeString(manager_email)
        out.writeString(manager_key)
        out.writeString(team)
        out.writeString(type)
        out.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CorporateTypeRes> = Creator()
    }

    class Creator : Parcelable.Creator<CorporateTypeRes> {
        /**
         * Reads back in write order; !! throws if any of the first nine strings comes back null,
         * while url may stay null.
         */
        override fun createFromParcel(parcel: Parcel): CorporateTypeRes = CorporateTypeRes(
            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()
        )

        /**
         * Called by the Parcelable framework to build typed arrays; every slot starts as null.
         */
        override fun newArray(size: Int): Array<CorporateTypeRes?> = arrayOfNulls(size)
    }
}
