/*
 * Groups message previews into two mutable lists: myRequest and needMyApproval.
 */
package ai.lorrenex.data.bean

data class MessageListRes(
    val myRequest: MutableList<MessagePreview>,
    val needMyApproval: MutableList<MessagePreview>
)
