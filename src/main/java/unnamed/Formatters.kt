package unnamed

import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.bean.BaseCoin
import java.math.BigDecimal
import java.math.RoundingMode

/** Plain decimal strings for amounts, fees and gas prices. */
object DecimalFormatter {
    /**
     * [value] at [scale] decimals, rounded with the BigDecimal rounding constant [roundingMode]
     * (BigDecimal.ROUND_UP = 0, ROUND_DOWN = 1, … ROUND_HALF_EVEN = 6), trailing zeros dropped.
     */
    fun format(value: BigDecimal, scale: Int = 2, roundingMode: Int = BigDecimal.ROUND_DOWN): String =
        value.setScale(scale, RoundingMode.valueOf(roundingMode)).stripTrailingZeros().toPlainString()

    /** A fee at full precision. */
    fun formatFee(fee: BigDecimal): String = normalize(fee)

    fun normalize(value: BigDecimal): String = value.stripTrailingZeros().toPlainString()
}

object NumberFormatUtil {
    fun formatDecimal(value: BigDecimal, scale: Int, roundingMode: Int): String =
        DecimalFormatter.format(value, scale, roundingMode)
}

/** A token amount in display units. */
object AmountFormatter {
    fun formatAmount(amount: BigDecimal): String = amount.stripTrailingZeros().toPlainString()
}

/** A balance given in the token's base units, shown with [point] decimals (rounded down). */
object BalanceFormatter {
    fun format(balance: String, decimals: Int, point: Int): String =
        BigDecimal(balance).divide(BigDecimal.TEN.pow(decimals))
            .setScale(point, RoundingMode.DOWN)
            .stripTrailingZeros()
            .toPlainString()

    fun formatBalance(balance: String, decimals: Int, point: Int): String = format(balance, decimals, point)

    object Format {
        fun format(balance: String, decimals: Int, point: Int): String =
            BalanceFormatter.format(balance, decimals, point)
    }
}

typealias TokenFormatUtil = BalanceFormatter

/**
 * Value of an amount at a token's price (price × amount, in US dollars as the server prices
 * tokens), and its display in the chosen currency: the currency's symbol, then the value at the
 * currency's rate (its base_price, units per US dollar) and decimals (rounded down).
 */
object CurrencyConverter {
    fun multiply(price: String, amount: String): BigDecimal = BigDecimal(price).multiply(BigDecimal(amount))

    fun convert(price: String, amount: String): BigDecimal = multiply(price, amount)
    fun calculate(price: String, amount: String): BigDecimal = multiply(price, amount)
    fun calculateValue(price: String, amount: String): BigDecimal = multiply(price, amount)
    fun toFiat(price: String, amount: String): BigDecimal = multiply(price, amount)
    fun toFiatValue(price: String, amount: String): BigDecimal = multiply(price, amount)
    fun toFiatFee(price: String, fee: BigDecimal): BigDecimal = BigDecimal(price).multiply(fee)

    fun format(value: BigDecimal): String {
        val currency = StableConfig.getCurrency()
        val point = currency.point.toIntOrNull() ?: 2
        val rate = currency.base_price.toBigDecimalOrNull() ?: BigDecimal.ONE
        return currency.symbol + value.multiply(rate).setScale(point, RoundingMode.DOWN).toPlainString()
    }

    fun format(value: String): String = format(BigDecimal(value))

    fun formatValue(value: BigDecimal): String = format(value)
    fun formatCurrency(value: BigDecimal): String = format(value)
    fun formatFiatValue(value: BigDecimal): String = format(value)
    fun formatTokenAboutPrice(value: BigDecimal): String = format(value)
    fun formatFiatFee(value: String): String = format(value)
    fun formatAboutPrice(value: String): String = format(value)
}

typealias PriceUtil = CurrencyConverter

/**
 * The currency used until the user picks one: the yuan for Chinese, the US dollar otherwise. The
 * yuan's base_price is a yuan-to-dollar rate; choosing a currency from the market list puts the
 * server's rate in its place.
 */
object CurrencyDefaults {
    fun international() = BaseCoin(
        alias = "USD", base_price = "1", id = "USD", name = "US Dollar", point = "2", symbol = "$", type = "fiat"
    )

    fun chinese() = BaseCoin(
        alias = "CNY", base_price = "7.2", id = "CNY", name = "人民币", point = "2", symbol = "¥", type = "fiat"
    )
}
