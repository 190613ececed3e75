package ai.lorrenex.blockchain

import ai.lorrenex.blockchain.manager.evm.EvmManagerInstance
import ai.lorrenex.blockchain.manager.solana.SolanaManagerInstance
import ai.lorrenex.data.dbtable.BlockChainTable
import unnamed.BlockChainTypesMapper
import unnamed.LorreNexBridge

/**
 * The chain families the wallet supports. [chainType] is the chain_type value that chains of the
 * family carry (BlockChainTable.chain_type, StableKeystore.Chain.chaintype); typeName, chainName
 * and type are the same value under the names other code reads.
 */
enum class BlockChainTypes(
    @get:JvmName("chainType") val chainType: String,
    private val walletSwitching: Boolean,
) {
    EVM("EVM", true),
    SOLANA("SOLANA", false);

    fun getChainType(): String = chainType

    val typeName: String
        get() = chainType

    val chainName: String
        get() = chainType

    val type: String
        get() = chainType

    /** The chain manager that handles chains of this family. */
    fun bridge(): LorreNexBridge = when (this) {
        EVM -> EvmManagerInstance
        SOLANA -> SolanaManagerInstance
    }

    /** Whether the wallet can switch between its private and corporate wallets on this family. */
    fun supportsWalletSwitching(): Boolean = walletSwitching

    companion object {
        /** The manager for [blockchain]'s family; a chain_type of no known family gets the EVM manager. */
        fun resolver(blockchain: BlockChainTable): LorreNexBridge =
            (BlockChainTypesMapper.toBlockChainTypes(blockchain) ?: EVM).bridge()

        fun getChainManager(blockchain: BlockChainTable): LorreNexBridge = resolver(blockchain)
    }
}
