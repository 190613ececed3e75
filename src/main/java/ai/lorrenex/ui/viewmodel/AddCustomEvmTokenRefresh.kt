/*
 * Suspend callback that ignores its coroutine scope and calls getTokenBalance on the view model
 * for the one TokenTable it holds.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.dbtable.TokenTable
import kotlinx.coroutines.CoroutineScope

internal class AddCustomEvmTokenRefresh(
    private val viewModel: MainViewModel,
    private val table: TokenTable,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.getTokenBalance(table)
    }
}
