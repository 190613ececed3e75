package unnamed

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** JSON text through blankj's GsonUtils (nulls serialised, HTML characters not escaped). */
object GsonUtils {
    fun toJson(obj: Any?): String = com.blankj.utilcode.util.GsonUtils.toJson(obj)
}

typealias JsonUtil = GsonUtils

/**
 * The request JSON for a request type. The type names the request; the text follows the object
 * passed, as serialised by [GsonUtils].
 */
object JsonConverter {
    fun toJson(type: Class<*>, obj: Any?): String = GsonUtils.toJson(obj)
}

object GsonUtil {
    fun create(type: Class<*>, obj: Any?): String = JsonConverter.toJson(type, obj)
}

fun JsonElement.toJson(): String = GsonUtils.toJson(this)

/** Request JSON with the keys of every object in sorted order, so equal requests give equal text. */
object SortJsonUtils {
    fun toSortedJson(type: Class<*>, obj: Any?): String =
        GsonUtils.toJson(sorted(com.blankj.utilcode.util.GsonUtils.getGson().toJsonTree(obj)))

    private fun sorted(element: JsonElement): JsonElement = when (element) {
        is JsonObject -> JsonObject().also { out ->
            element.keySet().sorted().forEach { key -> out.add(key, sorted(element.get(key))) }
        }
        is JsonArray -> JsonArray().also { out -> element.forEach { out.add(sorted(it)) } }
        else -> element
    }
}
