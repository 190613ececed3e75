/*
 * Immutable result pairing a waiting-message flag with a nonce kept as a string.
 */
package ai.lorrenex.data.bean

data class HasWaitingMsgRes(
    val hasWaitingMsg: Boolean,
    val nonce: String
)
