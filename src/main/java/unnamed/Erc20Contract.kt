/*
 * Wraps a token contract address in web3j's Contract, with an empty binary, for calls only. The
 * private constructor leaves load as the only entry. Each method builds a Function with the ERC-20
 * name, its arguments and one expected output type. It then decodes the single returned value
 * through executeCallSingleValueReturn.
 */
package unnamed

import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Utf8String
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.abi.datatypes.generated.Uint8
import org.web3j.protocol.Web3j
import org.web3j.tx.Contract
import org.web3j.tx.TransactionManager
import org.web3j.tx.gas.ContractGasProvider
import org.web3j.tx.gas.DefaultGasProvider

/**
 * Read calls of an ERC-20 token contract (eth_call through web3j; each blocks until answered).
 */
class Erc20Contract private constructor(
    contractAddress: String,
    web3j: Web3j,
    transactionManager: TransactionManager,
    gasProvider: ContractGasProvider,
) : Contract("", contractAddress, web3j, transactionManager, gasProvider) {

    /**
     * Returns web3j's Utf8String; its value holds the Kotlin text.
     */
    fun name(): Utf8String {
        return executeCallSingleValueReturn(
            Function("name", emptyList(), listOf(object : TypeReference<Utf8String>() {})),
        )
    }

    fun symbol(): Utf8String {
        return executeCallSingleValueReturn(
            Function("symbol", emptyList(), listOf(object : TypeReference<Utf8String>() {})),
        )
    }

    /**
     * Dividing a base-unit balance by ten to this power gives display units. For example, 1500000
     * with 6 decimals is 1.5.
     */
    fun decimals(): Uint8 {
        return executeCallSingleValueReturn(
            Function("decimals", emptyList(), listOf(object : TypeReference<Uint8>() {})),
        )
    }

    /**
     * The result is in base units, not yet divided by decimals.
     */
    fun balanceOf(owner: Address): Uint256 {
        return executeCallSingleValueReturn(
            Function("balanceOf", listOf(owner), listOf(object : TypeReference<Uint256>() {})),
        )
    }

    companion object {
        /**
         * The gas provider defaults to DefaultGasProvider, so read-only callers may omit it.
         */
        fun load(
            contractAddress: String,
            web3j: Web3j,
            transactionManager: TransactionManager,
            gasProvider: ContractGasProvider = DefaultGasProvider(),
        ): Erc20Contract {
            return Erc20Contract(contractAddress, web3j, transactionManager, gasProvider)
        }
    }
}
