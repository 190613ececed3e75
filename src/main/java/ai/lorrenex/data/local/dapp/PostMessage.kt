/*
 * Pairs a method name and its ParamsBean with a callback string.
 */
package ai.lorrenex.data.local.dapp

data class PostMessage(
    val method: String,
    val params: ParamsBean,
    val callback: String
)
