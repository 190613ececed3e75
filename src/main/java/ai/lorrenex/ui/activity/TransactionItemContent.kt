package ai.lorrenex.ui.activity

import ai.lorrenex.data.bean.TransactionBean
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout

/**
 * Draws one transaction row in a lazy list as a constraint layout. Every entry in items must be a
 * TransactionBean.
 */
class TransactionItemContent(
    private val items: List<Any>,
    private val mViewModel: AssetDetailViewModel,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items.get(index)
        // Any other item type throws ClassCastException here.
        val bean = item as TransactionBean
        // The row is 64dp tall. With 12dp padding on each side, 64 - 2 × 12 = 40dp of height
        // remains for content.
        val modifier = Modifier.fillMaxWidth().height(64.dp).padding(12.dp)
        // ConstraintLayout keeps its measurer, layout scope and remeasure flag once per row slot
        // across recompositions, and remeasures when the row content's helpers change.
        ConstraintLayout(modifier) {
            TransactionRowContent(
                this,
                bean,
                mViewModel
            )()
        }
    }
}
