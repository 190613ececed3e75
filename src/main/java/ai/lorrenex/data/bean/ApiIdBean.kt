/*
 * Holds a single id, which defaults to an empty string.
 */
package ai.lorrenex.data.bean

data class ApiIdBean(
    var id: String = ""
)
