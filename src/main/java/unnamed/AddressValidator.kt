package unnamed

import ai.lorrenex.blockchain.BlockChainTypes
import ai.lorrenex.blockchain.manager.evm.EvmManagerUtil
import ai.selbenex.utils.encryption.Base58

/**
 * Checks that a string is an account address of the given chain type: for EVM "0x" plus 40 hex
 * digits, for Solana the Base58 form of a 32-byte public key. Other chain types have no valid
 * address here.
 */
object AddressValidator {

    fun isValid(chainType: String?, address: String?): Boolean {
        if (address.isNullOrBlank()) return false
        return when {
            BlockChainTypes.EVM.chainType.equals(chainType, ignoreCase = true) ->
                EvmManagerUtil.isValidAddress(address)
            BlockChainTypes.SOLANA.chainType.equals(chainType, ignoreCase = true) ->
                runCatching { Base58.decode(address).size == 32 }.getOrDefault(false)
            else -> false
        }
    }

    fun isValidAddress(chainType: String?, address: String?): Boolean = isValid(chainType, address)
}
