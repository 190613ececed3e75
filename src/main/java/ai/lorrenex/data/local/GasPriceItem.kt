/*
 * Names a gas price option with its BigInteger value and optional PriceTime.
 */
package ai.lorrenex.data.local

import ai.lorrenex.data.bean.PriceTime

import java.math.BigInteger

data class GasPriceItem(
    val gasName: String,
    val gasValue: BigInteger,
    val priceTime: PriceTime?
)
