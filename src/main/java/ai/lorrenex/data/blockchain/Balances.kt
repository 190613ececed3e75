/*
 * Holds a balance, its locked and unlocked amounts, chain info and error text; each defaults to
 * zero or empty.
 */
package ai.lorrenex.data.blockchain

import java.math.BigInteger

class Balances( val balance: BigInteger = BigInteger.ZERO,
                val lockBalance: BigInteger = BigInteger.ZERO,
                val unlockBalance: BigInteger = BigInteger.ZERO,
                val chainInfo:Map<String, String> = hashMapOf()
 ,val error: String = "")
