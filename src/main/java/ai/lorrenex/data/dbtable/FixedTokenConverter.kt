/*
 * Room type converter that stores a list of FixedTokenDTO as a Gson JSON array string and parses
 * it back on read.
 */
package ai.lorrenex.data.dbtable

import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.runtime.mutableStateListOf
import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

@StabilityInferred(parameters = 0)
class FixedTokenConverter {

    @TypeConverter
    fun objectToString(obj: List<FixedTokenDTO>?): String {
        return Gson().toJson(obj)
    }

    @TypeConverter
    fun stringToObject(value: String?): List<FixedTokenDTO> {
        if (value.isNullOrBlank() || value.trim() == "null"){
            // A null, blank or null-text column reads as an empty Compose snapshot state list
            // rather than null.
            return mutableStateListOf()
        }

        // The TypeToken keeps the generic List<FixedTokenDTO> type so Gson builds FixedTokenDTO
        // elements.
        val listType = object : TypeToken<List<FixedTokenDTO>>() {}.type
        return Gson().fromJson(value, listType)
    }
}
