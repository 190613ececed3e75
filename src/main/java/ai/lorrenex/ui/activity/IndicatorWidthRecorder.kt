/*
 * A layout callback that stores an indicator's measured pixel width at its index in a shared state
 * list; index 0 also updates the first-width state.
 */
package ai.lorrenex.ui.activity

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.layout.LayoutCoordinates

internal class IndicatorWidthRecorder(
    private val itemIndicatorWidths: SnapshotStateList<Int>,
    private val index: Int,
    private val firstIndicatorWidth: MutableIntState,
) : Function1<LayoutCoordinates, Unit> {

    override fun invoke(coordinates: LayoutCoordinates) {
        // The slot must already exist, because assignment by index throws rather than growing the
        // list.
        itemIndicatorWidths[index] = coordinates.size.width
        if (index == 0) {
            firstIndicatorWidth.intValue = coordinates.size.width
        }
    }
}
