/*
 * Lets Room store a list of Rpc as one Gson JSON string and read it back.
 */
package ai.lorrenex.data.dbtable

import androidx.compose.runtime.mutableStateListOf
import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class RpcConverter {
    @TypeConverter
    fun objectToString(data: List<Rpc>?): String {
        return Gson().toJson(data)
    }

    @TypeConverter
    fun stringToObject(values: String?): List<Rpc> {
        // A null list is saved as "null", so it reads back, like a blank column, as an empty
        // Compose state list.
        return if (values.isNullOrBlank() || values.trim() == "null") {
            mutableStateListOf()
        } else {
            // The TypeToken keeps the element type that erasure drops, so Gson builds Rpc objects.
            val type = object : TypeToken<List<Rpc>>() {}.type
            Gson().fromJson(values, type)
        }
    }
}
