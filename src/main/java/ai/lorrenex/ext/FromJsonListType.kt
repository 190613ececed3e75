/*
 * Gson TypeToken subclass that captures the generic type List<Any> for reuse.
 */
package ai.lorrenex.ext

import com.google.gson.reflect.TypeToken

class FromJsonListType :  TypeToken<List<Any>>() {
}
