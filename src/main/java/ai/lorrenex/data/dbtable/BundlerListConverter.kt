/*
 * Room type converter that stores a list of Bundler as a Gson JSON array string and parses it back
 * on read.
 */
package ai.lorrenex.data.dbtable

import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.runtime.mutableStateListOf
import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

@StabilityInferred(parameters = 0)
class BundlerListConverter {

    @TypeConverter
    fun objectToString(obj: List<Bundler>?): String {
        return Gson().toJson(obj)
    }

    @TypeConverter
    fun stringToObject(value: String?): List<Bundler> {
        if (value.isNullOrBlank() || value.trim() == "null"){
            // A null, blank or null-text column reads as an empty Compose snapshot state list
            // rather than null.
            return mutableStateListOf()
        }

        // The TypeToken keeps the generic List<Bundler> type, which a plain class literal would
        // lose to erasure.
        val listType = object : TypeToken<List<Bundler>>() {}.type
        return Gson().fromJson(value, listType)
    }
}
