/*
 * Message review states, each paired with a spaced, readable label string.
 */
package ai.lorrenex.data.local

enum class MessageState(val state: String) {
    Waiting("Waiting"), AuditApproved("Audit Approved"), AuditRejected("Audit Rejected")
}
