package unnamed

import ai.lorrenex.blockchain.BlockChainTypes
import ai.lorrenex.data.dbtable.BlockChainTable
import java.util.Locale

object BlockChainTypesMapper {
    /** The family of [table]'s chain_type, compared without case, or null when none matches. */
    fun toBlockChainTypes(table: BlockChainTable): BlockChainTypes? {
        val chainType = table.chain_type.lowercase(Locale.ROOT)
        return BlockChainTypes.entries.firstOrNull { it.chainType.lowercase(Locale.ROOT) == chainType }
    }
}
