package ai.lorrenex.ui.activity.screen

import ai.lorrenex.ui.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenAddTokenSheetAction(
    private val viewModel: MainViewModel,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        // Same pattern as the receive action: visibility is set only via checkChainReady, inside a
        // launched coroutine.
        viewModel.checkChainReady {
            scope.launch {
                viewModel.setAddTokenSheetVisible(true)
            }
        }
    }
}
