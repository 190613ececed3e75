/*
 * Provides a reusable empty composable for slots that require content.
 */
package ai.lorrenex.ui.customui.dialog

import androidx.compose.runtime.Composable

internal object ComposableSingletonsCheckDemoAccountDialog3 {
    // Renders nothing.
    val instance: @Composable (() -> Unit) = {
    }
}
