/*
 * Pairs a price string with maxPrice, which defaults to "0", and an optional time.
 */
package ai.lorrenex.data.bean

data class PriceTime(val price: String,val maxPrice:String="0",val time: String="")
