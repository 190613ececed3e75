/*
 * Carries a key together with an aa_address and publickey in one request.
 */
package ai.lorrenex.data.bean

data class UploadKeyReq(
        val key: String,
        val aa_address: String,
        val publickey: String,
    )
