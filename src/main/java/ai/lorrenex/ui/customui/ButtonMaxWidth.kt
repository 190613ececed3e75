/*
 * Provides a full-width, rounded Material 3 text button and the color set it uses. ButtonMaxWidth
 * swaps in its own interaction source, whose shared flow keeps no replay and one extra slot. When
 * a new interaction arrives while that slot is full, the oldest one is dropped, so emitting never
 * waits. The button reads its press and focus interactions from this source.
 */
package ai.lorrenex.ui.customui

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import unnamed.ColorPalette
import unnamed.TextStyles

@Composable
fun ButtonMaxWidth(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: String,
    onClick: () -> Unit
) {

    // Interaction source backed by a shared flow that drops the oldest event when full
    val interactionSource = remember { object : MutableInteractionSource {
        /**
         * Replay 0 means a late collector sees no past interactions. The single extra slot
         * combined with DROP_OLDEST means an emit never suspends.
         */
        override val interactions = MutableSharedFlow<Interaction>(
            replay = 0,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

        override suspend fun emit(interaction: Interaction) {
            interactions.emit(interaction)
        }

        /**
         * Under the DROP_OLDEST setting this always returns true.
         */
        override fun tryEmit(interaction: Interaction): Boolean {
            return interactions.tryEmit(interaction)
        }
    } }

    // The caller's modifier is applied first. The 12dp horizontal padding sits inside the
    // full-width 44dp box, so the drawn button is 24dp narrower than its parent.
    Button(
        onClick = onClick,
        modifier = modifier
            .height(44.dp)
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        colors = defaultButtonColor(),
        interactionSource = interactionSource
    ) {
        // A transparent background draws nothing, so the label sits directly on the button's
        // container color.
        StableText(
            text = text,
            modifier = Modifier.background(color = Color.Transparent),
            size = 18.sp,
            fontFamily = TextStyles.defaultFontFamily()
        )
    }
}


/**
 * Enabled buttons use the primary color for the container and the background color for text.
 * Disabled buttons switch only the container, to ColorPalette.overlay, and keep the same text
 * color.
 */
@Composable
fun defaultButtonColor(): ButtonColors {
    return ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.background,
        disabledContainerColor = ColorPalette.overlay,
        disabledContentColor = MaterialTheme.colorScheme.background,
    )
}
