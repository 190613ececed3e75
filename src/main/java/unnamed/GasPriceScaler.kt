/*
 * Scales gas values. Limits are multiplied and truncated, so 21000 gives 25200 and 7 gives 8 (from
 * 8.4). A price string is multiplied, then formatted by DecimalFormatter.
 */
package unnamed

import java.math.BigDecimal
import java.math.BigInteger

object GasPriceScaler {
  fun scaleGasLimit(gasLimit: BigInteger): BigInteger =
    gasLimit.toBigDecimal().times(BigDecimal("1.2")).toBigInteger()

  fun scaleGasLimitBy(gasLimit: BigInteger, multiple: BigDecimal): BigInteger =
    gasLimit.toBigDecimal().times(multiple).toBigInteger()

  /**
   * Multiplies the price string by [multiplier] and formats the result.
   */
  fun scalePrice(price: String, multiplier: Double = 1.2): String {
    val scaled = BigDecimal(price).multiply(BigDecimal.valueOf(multiplier))
    return DecimalFormatter.format(scaled, 18, 1)
  }
}
