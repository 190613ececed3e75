/*
 * Message data for a sender; only sign is var and mutable, so signatures can be added after
 * creation.
 */
package ai.lorrenex.data.local

data class CorporateSenderData(
    val msgHash: String,
    val nonce: String,
    val sender: String,
    val msgType: Int,
    val version:Int,
    var sign: MutableList<CorporateSignData>,
    val initCode: CorporateOwners,
)
