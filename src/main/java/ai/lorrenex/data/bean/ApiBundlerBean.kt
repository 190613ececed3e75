/*
 * Holder for a single string result, stored in res.
 */
package ai.lorrenex.data.bean

data class ApiBundlerBean(
    var res: String
)
