/*
 * Room type converter that stores one FixedTokenDTO as a Gson JSON string column and rebuilds it
 * on read.
 */
package ai.lorrenex.data.dbtable

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.TypeConverter
import com.google.gson.Gson

@StabilityInferred(parameters = 0)
class FeeTokenConverter {

    @TypeConverter
    fun objectToString(dto: FixedTokenDTO?): String {
        return Gson().toJson(dto)
    }

    @TypeConverter
    fun stringToObject(value: String?): FixedTokenDTO? {
        // Gson writes a null DTO as the text null, so that text, a null column or blank text all
        // read back as null.
        if (value.isNullOrBlank() || value.trim() == "null"){
            return null
        }

        return Gson().fromJson(value, FixedTokenDTO::class.java)
    }
}
