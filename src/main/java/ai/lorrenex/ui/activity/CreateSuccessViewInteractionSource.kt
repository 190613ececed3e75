package ai.lorrenex.ui.activity

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Custom interaction source
 * Single responsibility: Buffer one interaction at a time, dropping the oldest on overflow
 */
class CreateSuccessViewInteractionSource : MutableInteractionSource {
    /**
     * One extra slot with DROP_OLDEST means tryEmit always succeeds and emit never suspends. A new
     * interaction replaces an unconsumed one.
     */
    override val interactions = MutableSharedFlow<Interaction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override suspend fun emit(interaction: Interaction) {
        interactions.emit(interaction)
    }

    override fun tryEmit(interaction: Interaction): Boolean {
        return interactions.tryEmit(interaction)
    }
}
