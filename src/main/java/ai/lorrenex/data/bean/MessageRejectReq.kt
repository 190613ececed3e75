/*
 * Carries a key and an id, both strings, for rejecting a message.
 */
package ai.lorrenex.data.bean

data class MessageRejectReq(val key: String, val id: String)
