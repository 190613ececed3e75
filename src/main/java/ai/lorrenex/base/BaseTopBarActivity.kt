package ai.lorrenex.base

import androidx.compose.runtime.Composable

abstract class BaseTopBarActivity<VM : BaseViewModel>(
    vmClass: Class<VM>,
) : BaseActivity<VM>(vmClass), BaseTopBarActivityInterface<VM> {

    /**
     * Subclasses supply the screen through getTitle and renderContent instead.
     */
    @Composable
    override fun InitView(mViewModel: VM) {
        TopBarView(mViewModel)
    }
}
