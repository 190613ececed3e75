/*
 * Room converters that store a string list as one JSON text column and parse it back into a list.
 */
package ai.lorrenex.repository.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ListStringConverter {
    @TypeConverter
    fun listToJson(list: List<String>?): String {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun stringToObject(value: String?): List<String> {
        // The anonymous subclass keeps the List<String> generic type, which erasure would
        // otherwise lose.
        val listType = object : TypeToken<List<String>>() {}.type
        return Gson().fromJson(value, listType)
    }

}
