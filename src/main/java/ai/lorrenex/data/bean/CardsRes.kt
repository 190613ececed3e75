/*
 * Groups four non-null strings, des, img, title and url, into one value object.
 */
package ai.lorrenex.data.bean

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class CardsRes(
    val des: String,
    val img: String,
    val title: String,
    val url: String,
)
