package android.wallet.aalibrary.accounts

import org.web3j.abi.DefaultFunctionEncoder
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.generated.Bytes32
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.Credentials
import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric
import java.math.BigInteger

/**
 * An ERC-4337 (EntryPoint v0.6) user operation. Every field is a 0x-prefixed hex string, as the
 * bundler's JSON-RPC methods take it.
 */
class UserOperation(
    var sender: String,
    var nonce: String,
    var initCode: String,
    var callData: String,
) {
    var callGasLimit: String = "0x0"
    var verificationGasLimit: String = "0x0"
    var preVerificationGas: String = "0x0"
    var maxFeePerGas: String = "0x0"
    var maxPriorityFeePerGas: String = "0x0"
    var paymasterAndData: String = "0x"
    var signature: String = "0x"

    /**
     * The user-operation hash the EntryPoint computes (UserOperationLib.hash, v0.6):
     * keccak256(abi.encode(keccak256(pack(op)), entryPoint, chainId)), where pack encodes every
     * field but the signature, with the dynamic fields replaced by their keccak256.
     */
    fun hash(entryPoint: Address, chainId: BigInteger): ByteArray {
        val packed = DefaultFunctionEncoder().encodeParameters(
            listOf(
                Address(sender),
                Uint256(quantity(nonce)),
                Bytes32(Hash.sha3(Numeric.hexStringToByteArray(initCode))),
                Bytes32(Hash.sha3(Numeric.hexStringToByteArray(callData))),
                Uint256(quantity(callGasLimit)),
                Uint256(quantity(verificationGasLimit)),
                Uint256(quantity(preVerificationGas)),
                Uint256(quantity(maxFeePerGas)),
                Uint256(quantity(maxPriorityFeePerGas)),
                Bytes32(Hash.sha3(Numeric.hexStringToByteArray(paymasterAndData))),
            ),
        )
        val encoded = DefaultFunctionEncoder().encodeParameters(
            listOf(
                Bytes32(Hash.sha3(Numeric.hexStringToByteArray(packed))),
                entryPoint,
                Uint256(chainId),
            ),
        )
        return Hash.sha3(Numeric.hexStringToByteArray(encoded))
    }

    /**
     * The owner's signature of the user-operation hash as an Ethereum signed message (what
     * SimpleAccount v0.6 recovers): r ‖ s ‖ v, 0x-prefixed.
     */
    fun sign(privateKey: String?, entryPoint: Address, chainId: BigInteger): String {
        val keyPair = Credentials.create(privateKey).ecKeyPair
        return signatureHex(Sign.signPrefixedMessage(hash(entryPoint, chainId), keyPair))
    }

    /**
     * A well-formed signature of this operation by a throwaway key, for gas estimation without
     * the owner's key: validation runs its full path and reports a signature failure instead of
     * reverting.
     */
    fun fakeSignature(entryPoint: Address, chainId: BigInteger): String {
        return signatureHex(Sign.signPrefixedMessage(hash(entryPoint, chainId), Keys.createEcKeyPair()))
    }

    private fun signatureHex(data: Sign.SignatureData): String {
        return Numeric.toHexString(data.r + data.s + data.v)
    }

    private fun quantity(value: String): BigInteger {
        return if (value.isEmpty() || value == "0x") {
            BigInteger.ZERO
        } else if (Numeric.containsHexPrefix(value)) {
            Numeric.toBigInt(value)
        } else {
            BigInteger(value)
        }
    }
}
