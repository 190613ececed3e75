package ai.lorrenex.ui.activity

import ai.lorrenex.data.bean.TransactionBean
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.rememberConstraintLayoutMeasurePolicy

/**
 * Draws one transaction row in a lazy list as a constraint layout. Every entry in items must be a
 * TransactionBean.
 */
class TransactionItemContent(
    private val items: List<Any>,
    private val mViewModel: AssetDetailViewModel,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        flags: Int,
    ) {
        var flags = flags
        // Change-tracking bits for the item scope and the index
        if ((flags and 6) == 0) flags = flags or if (composer.changed(scope)) 4 else 2
        if ((flags and 48) == 0) flags = flags or if (composer.changed(index)) 32 else 16
        // When neither the scope nor the index changed and the composer is skipping, the previous
        // row is reused and nothing below runs.
        if ((flags and 147) == 146) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        if (isTraceInProgress()) traceEventStart(
            -632812321,
            flags,
            -1,
            "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
        )
        val item = items.get(index)
        // Any other item type throws ClassCastException here.
        val bean = item as TransactionBean
        // The row is 64dp tall. With 12dp padding on each side, 64 - 2 × 12 = 40dp of height
        // remains for content.
        val modifier = Modifier.fillMaxWidth().height(64.dp).padding(12.dp)
        // Every start of a group needs a matching end in the same order, or the composer's slot
        // table goes out of step.
        composer.startReplaceableGroup(-270267587)
        // Remembered measurer, layout scope and remeasure flag of the constraint layout
        composer.startReplaceableGroup(-3687241)
        // The measurer, the scope and the remeasure flag are each created only once per row slot
        // and kept across recompositions.
        var rememberedMeasurer = composer.rememberedValue()
        if (rememberedMeasurer === Composer.Empty) {
            rememberedMeasurer = Measurer()
            composer.updateRememberedValue(rememberedMeasurer)
        }
        composer.endReplaceableGroup()
        val measurer = rememberedMeasurer as Measurer
        composer.startReplaceableGroup(-3687241)
        var rememberedScope = composer.rememberedValue()
        if (rememberedScope === Composer.Empty) {
            rememberedScope = ConstraintLayoutScope()
            composer.updateRememberedValue(rememberedScope)
        }
        composer.endReplaceableGroup()
        val constraintLayoutScope = rememberedScope as ConstraintLayoutScope
        composer.startReplaceableGroup(-3687241)
        var remeasureRequesterState = composer.rememberedValue()
        if (remeasureRequesterState === Composer.Empty) {
            // Starts at false, so no forced remeasure happens on first layout.
            remeasureRequesterState = mutableStateOf(java.lang.Boolean.valueOf(false))
            composer.updateRememberedValue(remeasureRequesterState)
        }
        composer.endReplaceableGroup()
        // Gives back the measure policy and the callback that the row content calls when its
        // helpers change.
        val pair = rememberConstraintLayoutMeasurePolicy(
            257,
            constraintLayoutScope,
            remeasureRequesterState as MutableState<Boolean>,
            measurer,
            composer,
            4544
        )
        val measurePolicy = pair.first
        val onHelpersChanged = pair.second
        // The semantics entry exposes the measurer as design info.
        MultiMeasureLayout(
            modifier.semantics(properties = DesignInfoSemantics(measurer)),
            composableLambda(
                composer,
                -819894182,
                true,
                TransactionRowContent(
                    constraintLayoutScope,
                    6,
                    onHelpersChanged,
                    bean,
                    mViewModel
                )
            ) as Function2<Composer, Int, Unit>,
            measurePolicy,
            composer,
            48,
            0
        )
        composer.endReplaceableGroup()
        if (isTraceInProgress()) traceEventEnd()
    }
}
