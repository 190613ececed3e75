/*
 * Holds a view model, an activity and a token. Invoking it calls the view model's openAssetDetail
 * with that activity and token.
 */
package ai.lorrenex.ui.activity.screen

import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.ui.viewmodel.MainViewModel
import android.app.Activity

internal class OpenAssetDetailAction(
    private val viewModel: MainViewModel,
    private val activity: Activity,
    private val token: TokenTable,
) : () -> Unit {
    override fun invoke() {
        viewModel.openAssetDetail(activity, token)
    }
}
