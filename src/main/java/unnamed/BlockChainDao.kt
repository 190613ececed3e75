package unnamed

import ai.lorrenex.data.dbtable.BlockChainTable
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

/**
 * Data access for block_chain_table. Upsert inserts a chain, or updates the stored row with the
 * same chain_id and chain_type.
 */
@Dao
interface BlockChainDao {
    @Query("SELECT * FROM block_chain_table")
    fun getAll(): List<BlockChainTable>

    @Upsert
    fun upsert(blockChain: BlockChainTable): Long

    @Upsert
    fun upsertAll(blockChains: List<BlockChainTable>)
}
