/*
 * Describes a paged request for one account's transactions, with filters in Params.
 */
package ai.lorrenex.data.bean

data class TransactionListReq(
    val account: String,
    val options: Options,
    val params: Params
) {
    data class Options(
        val offset: Int,
        val page: Int
    )

    /**
     * Unless set, from_block is 0 and to_block is 999999999999.
     */
    data class Params(
        val contract: String = "",
        val from_block: Int = 0,
        val to_block: Long = 999999999999
    )
}
