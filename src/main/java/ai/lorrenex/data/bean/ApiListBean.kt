/*
 * Generic list holder whose list defaults to an empty ArrayList but may be null.
 */
package ai.lorrenex.data.bean

data class ApiListBean<T>(
    var list: List<T>? = ArrayList()
)
