/*
 * Exposes a read-only flag for approval messages, false by default.
 */
package ai.lorrenex.data.bean

class MessageNoticeRes {
    var needApprovalMessages: Boolean = false
        private set
}
