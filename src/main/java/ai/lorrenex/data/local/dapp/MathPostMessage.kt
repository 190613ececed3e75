/*
 * Message with id and method strings, plus non-null params of any type.
 */
package ai.lorrenex.data.local.dapp

data class MathPostMessage(
    val id: String,
    val method: String,
    val params: Any,
)
