package ai.lorrenex.ui.customui.bottomsheetdialog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider

/** How the sheet opens; [skipCollapsed] skips the collapsed state on the way. */
data class BottomSheetBehaviorProperties(
    val state: State = State.Expanded,
    val skipCollapsed: Boolean = false,
) {
    enum class State { Expanded }
}

/**
 * The sheet's window: [withDimming] dims what is behind it (the same as [disableBackgroundMask]
 * false); [enableEdgeToEdge] lets it draw under the system bars. [properties] is another name for
 * [behaviorProperties].
 */
data class BottomSheetDialogConfig(
    val withDimming: Boolean = true,
    val disableBackgroundMask: Boolean = !withDimming,
    val enableEdgeToEdge: Boolean = false,
    val behaviorProperties: BottomSheetBehaviorProperties = BottomSheetBehaviorProperties(),
    val properties: BottomSheetBehaviorProperties = behaviorProperties,
)

/**
 * A dialog whose [content] sits at the bottom of the screen, full width. A back press or a tap
 * outside the content calls [onDismissRequest].
 */
@Composable
fun BottomSheetDialog(
    onDismissRequest: () -> Unit,
    config: BottomSheetDialogConfig = BottomSheetDialogConfig(),
    content: @Composable () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = !config.enableEdgeToEdge,
        )
    ) {
        val window = (LocalView.current.parent as? DialogWindowProvider)?.window
        SideEffect {
            window?.setDimAmount(if (config.disableBackgroundMask) 0f else 0.5f)
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onDismissRequest
                ),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Taps on the sheet itself are consumed here, so only the area outside dismisses.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {}
                    )
            ) {
                content()
            }
        }
    }
}
