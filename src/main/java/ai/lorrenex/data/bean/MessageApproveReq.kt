/*
 * Immutable value holding a key, id, hash and both reviewer and sender signatures.
 */
package ai.lorrenex.data.bean

data class MessageApproveReq(
    val key: String,
    val id: String,
    val reviewer_sign_data: String,
    val sender_sign_data: String,
    val hash: String
)
