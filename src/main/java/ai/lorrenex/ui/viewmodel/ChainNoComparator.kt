/*
 * Orders BlockChainTable rows by chain_no ascending; compareValues places null values first.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.dbtable.BlockChainTable

internal data object ChainNoComparator : Comparator<BlockChainTable> {
    override fun compare(o1: BlockChainTable, o2: BlockChainTable): Int = compareValues(o1.chain_no, o2.chain_no)
}
