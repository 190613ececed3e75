/*
 * Combines the lock activity base with the top-bar interface so a subclass's initial content is
 * the top bar.
 */
package ai.lorrenex.base

import androidx.compose.runtime.Composable

/**
 * Top bar lock activity abstract class
 */
abstract class BaseTopBarLockActivity<VM : BaseViewModel>(
    vmClass: Class<VM>
) : BaseLockActivity<VM>(vmClass), BaseTopBarActivityInterface<VM> {

    @Composable
    override fun TopBarView(model: VM) {
        super.TopBarView(model)
    }

    @Composable
    override fun InitView(mViewModel: VM) {
        // Subclasses override InitView to add content below the bar.
        TopBarView(mViewModel)
    }

}
