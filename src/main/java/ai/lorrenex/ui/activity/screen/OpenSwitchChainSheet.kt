package ai.lorrenex.ui.activity.screen

import ai.lorrenex.ui.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun openSwitchChainSheet(
    viewModel: MainViewModel,
    scope: CoroutineScope,
) {
    // The sheet flag is set only from inside the block handed to checkChainReady.
    viewModel.checkChainReady {
        scope.launch {
            viewModel.setSwitchChainSheetVisible(true)
        }
    }
}
