/*
 * Carries two optional icon strings and writes them to a Parcel as grey then light, for CREATOR to
 * read back in that order.
 */
package ai.lorrenex.data.dbtable

import android.os.Parcel
import android.os.Parcelable

data class IconsDTO(
    var grey: String? = null,
    var light: String? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(grey)
        out.writeString(light)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IconsDTO> = object : Parcelable.Creator<IconsDTO> {
            // No !! is used because both fields are nullable, and a null written by writeToParcel
            // comes back as null.
            override fun createFromParcel(parcel: Parcel): IconsDTO {
                return IconsDTO(
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<IconsDTO?> {
                return arrayOfNulls(size)
            }
        }
    }
}
