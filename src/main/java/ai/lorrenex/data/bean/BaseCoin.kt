/*
 * Holds seven non-null string fields of one coin record, compared by value.
 */
package ai.lorrenex.data.bean

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class BaseCoin(
    val alias: String, val base_price: String, val id: String, val name: String, val point: String, val symbol: String, val type: String,
)
