package android.wallet.aalibrary.utils

import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.utils.Numeric

object Create2ContractUtils {
    /**
     * The CREATE2 address: the last 20 bytes of keccak256(0xff ‖ deployer ‖ salt ‖
     * keccak256(initCode)), returned 0x-prefixed and checksummed.
     */
    fun generateCreate2ContractAddress(deployer: String, salt: ByteArray, initCode: ByteArray): String {
        val deployerBytes = Numeric.hexStringToByteArray(deployer)
        val data = byteArrayOf(0xff.toByte()) + deployerBytes + salt + Hash.sha3(initCode)
        val hash = Hash.sha3(data)
        return Keys.toChecksumAddress(Numeric.toHexString(hash.copyOfRange(12, 32)))
    }
}
