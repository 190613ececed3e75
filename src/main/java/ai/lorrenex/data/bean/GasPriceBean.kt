package ai.lorrenex.data.bean

/**
 * @Desc: gas
 */
data class GasPriceBean(val low: PriceTime, val standard: PriceTime, val fast: PriceTime)
