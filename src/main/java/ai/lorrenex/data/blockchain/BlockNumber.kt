/*
 * Holds a mutable block number, zero by default, with an error string.
 */
package ai.lorrenex.data.blockchain

import java.math.BigInteger

class BlockNumber(var blockNumber: BigInteger = BigInteger.ZERO, var error: String = "")
