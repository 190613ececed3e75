/*
 * Supplies an interaction source whose events pass through a shared flow with no replay and room
 * for one pending interaction; when a collector falls behind, the oldest pending interaction is
 * discarded.
 */
package ai.lorrenex.ui.activity

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class ConfirmPasswordInteractionSource : MutableInteractionSource {
    private val interactionFlow = MutableSharedFlow<Interaction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val interactions: MutableSharedFlow<Interaction>
        get() = interactionFlow

    override suspend fun emit(interaction: Interaction) {
        interactions.emit(interaction)
    }

    /**
     * Because overflow drops the oldest value, tryEmit never fails here and returns true.
     */
    override fun tryEmit(interaction: Interaction): Boolean {
        return interactions.tryEmit(interaction)
    }
}
