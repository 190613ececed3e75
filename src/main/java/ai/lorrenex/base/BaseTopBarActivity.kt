package ai.lorrenex.base

import androidx.compose.runtime.Composable

abstract class BaseTopBarActivity<VM : BaseViewModel>(
    vmClass: Class<VM>,
) : BaseActivity<VM>(vmClass), BaseTopBarActivityInterface<VM> {

    /**
     * Subclasses supply the screen through activityTitle and contentView instead.
     */
    @Composable
    override fun InitView(mViewModel: VM) {
        TopBarView(mViewModel)
    }
}
