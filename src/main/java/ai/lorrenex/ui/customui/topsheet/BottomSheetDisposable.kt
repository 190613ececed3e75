/*
 * A DisposableEffectResult whose dispose call throws a NullPointerException.
 */
package ai.lorrenex.ui.customui.topsheet

import androidx.compose.runtime.DisposableEffectResult

class BottomSheetDisposable : DisposableEffectResult {
    override fun dispose() {
        throw NullPointerException()
    }
}
