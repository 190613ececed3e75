/*
 * Holds a message's details: the parties with their emails and keys, chain, token, amount, status,
 * timestamps and staff names.
 */
package ai.lorrenex.data.bean

/**
 * Only sender_sign_data is a var, so it can be reassigned; token_decimals is an Int here but a
 * String in MessageCreateReq.
 */
data class MessageDetailRes(
    val amount: String,
    val chain_id: String,
    val chain_type: String,
    val created_at: Int,
    val from: String,
    val from_email: String,
    val from_key: String,
    val reviewed_at: Int,
    val reviewer_staff_name: String,
    var sender_sign_data: String,
    val sender_staff_name: String,
    val status: String,
    val team: String,
    val to: String,
    val to_email: String,
    val to_key: String,
    val token_contract: String,
    val token_decimals: Int,
    val token_symbol: String,
    val type: String,
    val employee: String,
    val employee_key: String,
    val employee_email: String,
    val from_aa_address: String
)
