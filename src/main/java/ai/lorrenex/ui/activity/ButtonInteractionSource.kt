/*
 * Forwards button interactions to a shared flow that replays nothing and buffers one item,
 * dropping the oldest instead of suspending when full.
 */
package ai.lorrenex.ui.activity

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class ButtonInteractionSource : MutableInteractionSource {
    override val interactions: MutableSharedFlow<Interaction> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override suspend fun emit(interaction: Interaction) {
        interactions.emit(interaction)
    }

    /**
     * With DROP_OLDEST this never fails, so it returns true.
     */
    override fun tryEmit(interaction: Interaction): Boolean {
        return interactions.tryEmit(interaction)
    }
}
