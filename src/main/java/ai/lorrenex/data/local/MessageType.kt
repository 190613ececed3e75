/*
 * Two message kinds, each paired with a spaced, readable label string.
 */
package ai.lorrenex.data.local

enum class MessageType(val type: String) {
    ChangeManager("Change Manager"), Sent("Sent")
}
