/*
 * Reduces a batch of transactions plus a chain ID and nonce to one Keccak-256 digest. Each
 * transaction's to, value and data hash are ABI-encoded and hashed. The chain ID, the nonce and
 * the array of those per-transaction hashes are then encoded and hashed again.
 */
package android.wallet.aalibrary.utils

import java.math.BigInteger

import org.web3j.abi.DefaultFunctionEncoder
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.DynamicArray
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.Bytes32
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.Hash
import org.web3j.crypto.RawTransaction
import org.web3j.utils.Numeric

object MultiSignUtil {


    fun hashTransactions(
        chainId: BigInteger,
        nonce: BigInteger,
        transactions: List<RawTransaction>
    ): ByteArray {
        val hashes = ArrayList<Bytes32>()
        for (i in transactions.indices) {
            val transaction = transactions[i]
            // Calldata of any length is hashed to 32 bytes so it fits the Bytes32 slot.
            val data =
                keccak256(Numeric.hexStringToByteArray(transaction.data))
            val multisigTransactionParams: MutableList<Type<*>> = ArrayList()
            // The order to, value, data-hash is part of what is hashed, so reordering changes
            // every digest.
            multisigTransactionParams.add(
                Address(
                    transaction.to
                )
            )
            multisigTransactionParams.add(
                Uint256(
                    transaction.value
                )
            ) // value
            multisigTransactionParams.add(Bytes32(data))
            val multisigTransactionHex =
                DefaultFunctionEncoder().encodeParameters(multisigTransactionParams)
            val multisigTransaction =
                keccak256(multisigTransactionHex)
            hashes.add(Bytes32(multisigTransaction))
        }
        val params = mutableListOf<Type<*>>()
        params.add(Uint256(chainId))
        params.add(Uint256(nonce))
        // Encoded as a dynamic bytes32 array (offset, length, one word each), so an empty batch
        // still hashes with length zero.
        params.add(DynamicArray(Bytes32::class.java, hashes))

        val paramsHex = DefaultFunctionEncoder().encodeParameters(params)
        return keccak256(paramsHex)
    }

    /**
     * Decodes the hex first so the digest covers the encoded bytes rather than the text.
     */
    private fun keccak256(msg: String): ByteArray {
        return keccak256(Numeric.hexStringToByteArray(msg))
    }

    private fun keccak256(msg: ByteArray): ByteArray {
        // In web3j, Hash.sha3 is Keccak-256, not the standardized SHA3-256.
        return Hash.sha3(msg)
    }
}
