package ai.lorrenex.data.local

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Describes one review row: title, content, and a height defaulting to 48 dp.
 */
data class MessageReviewItemData(
    val title: String,
    val itemHeight: Dp = 48.dp,
    val itemContent: ItemContent
)
