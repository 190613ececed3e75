/*
 * Room type converter that stores one Bundler as a Gson JSON string column and rebuilds it on
 * read.
 */
package ai.lorrenex.data.dbtable

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.TypeConverter
import com.google.gson.Gson

@StabilityInferred(parameters = 0)
class BundlerConverter {

    @TypeConverter
    fun objectToString(obj: Bundler?): String {
        return Gson().toJson(obj)
    }

    @TypeConverter
    fun stringToObject(value: String?): Bundler? {
        // Gson writes a null Bundler as the text null, so that text, a null column or blank text
        // all read back as null.
        if (value.isNullOrBlank() || value.trim() == "null"){
            return null
        }

        return Gson().fromJson(value, Bundler::class.java)
    }
}
