/*
 * Three password entry kinds: plain text, face, or touch.
 */
package ai.lorrenex.data.local

enum class PassWordType {
    PlainText,
    FaceId,
    TouchId
}
