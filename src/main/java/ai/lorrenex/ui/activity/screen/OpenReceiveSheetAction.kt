package ai.lorrenex.ui.activity.screen

import ai.lorrenex.ui.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenReceiveSheetAction(
    private val viewModel: MainViewModel,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        // The sheet is shown only through checkChainReady, from a coroutine launched in scope.
        viewModel.checkChainReady {
            scope.launch {
                viewModel.setReceiveSheetVisible(true)
            }
        }
    }
}
