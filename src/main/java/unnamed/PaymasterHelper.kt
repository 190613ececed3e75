package unnamed

import java.math.BigInteger
import org.web3j.utils.Numeric

/**
 * paymasterAndData for the token paymaster: paymaster ‖ token ‖ exchangeRate, and for the signed
 * form ‖ sigExpirationTime ‖ signature (addresses 20 bytes, numbers uint256, packed).
 */
object PaymasterHelper {
    /**
     * A token address as 20 bytes of hex, 0x-prefixed: "0x0" (pay with points) becomes the zero
     * address.
     */
    fun normalizeTokenAddress(address: String): String {
        return Numeric.toHexStringWithPrefixZeroPadded(Numeric.toBigInt(address), 40)
    }

    fun buildPaymasterAndData(paymaster: String, tokenAddress: String, exchangeRate: BigInteger): String {
        return "0x" + address(paymaster) + address(tokenAddress) + uint256(exchangeRate)
    }

    fun buildSignedPaymasterAndData(
        paymaster: String,
        tokenAddress: String,
        exchangeRate: BigInteger,
        sigExpirationTime: BigInteger,
        signature: ByteArray,
    ): String {
        return buildPaymasterAndData(paymaster, tokenAddress, exchangeRate) +
            uint256(sigExpirationTime) + Numeric.toHexStringNoPrefix(signature)
    }

    private fun address(address: String): String {
        return Numeric.toHexStringNoPrefixZeroPadded(Numeric.toBigInt(address), 40)
    }

    private fun uint256(value: BigInteger): String {
        return Numeric.toHexStringNoPrefixZeroPadded(value, 64)
    }
}
