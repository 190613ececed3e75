/*
 * Parses JSON into an ApiEmptyListResponse with Gson, taking the target type from an anonymous
 * TypeToken.
 */
package ai.lorrenex.data.bean

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun <reified T> parseJson(json: String): ApiEmptyListResponse {
    return Gson().fromJson(json, object : TypeToken<ApiEmptyListResponse>() {}.type)
}
