package ai.lorrenex.ui.customui.sweettoast

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A toast drawn in Compose: [setView] draws the card (through [SweetToastUtil]) where it is
 * composed while the toast is showing, and [show] shows it for the duration given to setView
 * (0 for short, 2 s; anything else for long, 3.5 s). Its state lives in a view model of the given
 * provider, so with the app-wide provider one toast replaces another.
 */
class SweetToast(provider: ViewModelProvider) {
    private val state = provider[ToastState::class.java]

    @Composable
    fun setView(
        message: String,
        duration: Int,
        backgroundColor: Color,
        padding: PaddingValues = PaddingValues(top = 12.dp),
        contentAlignment: Alignment = Alignment.TopCenter,
    ) {
        state.durationMillis = if (duration == 0) 2000L else 3500L
        if (state.visible.value) {
            SweetToastUtil.setView(message, backgroundColor, padding, contentAlignment)
        }
    }

    fun show() {
        state.hideJob?.cancel()
        state.visible.value = true
        state.hideJob = state.viewModelScope.launch {
            delay(state.durationMillis)
            state.visible.value = false
        }
    }

    class ToastState : ViewModel() {
        val visible = mutableStateOf(false)
        var durationMillis = 2000L
        var hideJob: Job? = null
    }
}
