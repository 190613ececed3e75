/*
 * Makes the given Measurer the semantics design-info provider; the file-wide suppression lets this
 * code reach that library-internal property.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.lorrenex.ui.activity.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.designInfoProvider

internal fun SemanticsPropertyReceiver.setDesignInfo(measurer: Measurer) {
    this.designInfoProvider = measurer
}
