/*
 * Lets Room store an IconsDTO as a Gson JSON string and rebuild it.
 */
package ai.lorrenex.data.dbtable

import androidx.room.TypeConverter

import com.google.gson.Gson

class IconsDTOConverter {
    @TypeConverter
    fun objectToString(data: IconsDTO?): String {
        return Gson().toJson(data)
    }

    @TypeConverter
    fun stringToObject(values: String?): IconsDTO {
        // Gson writes a null object as the text "null", so a saved null reads back as IconsDTO("",
        // "") rather than null.
        return if (values.isNullOrBlank() || values.trim() == "null") {
            IconsDTO("", "")
        } else {
            Gson().fromJson<IconsDTO>(values, IconsDTO::class.java)
        }
    }
}
