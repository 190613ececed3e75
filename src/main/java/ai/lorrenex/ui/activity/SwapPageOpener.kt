/*
 * A click action that asks the asset detail view model to open the swap page from this activity.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import android.app.Activity

internal class SwapPageOpener(
    private val mViewModel: AssetDetailViewModel,
    private val mActivity: Activity,
) : Function0<Unit> {

    override fun invoke() {
        mViewModel.openSwapPage(mActivity)
    }
}
