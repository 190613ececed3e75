/*
 * Hosts the private-key backup screen under a fixed title, reads nothing from the intent when
 * ready, and draws BackupPrivateKeyContent without passing it the view model.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.ui.viewmodel.BackupPrivateKeyViewModel
import androidx.compose.runtime.Composable

class BackupPrivateKeyActivity : BaseTopBarLockActivity<BackupPrivateKeyViewModel>(BackupPrivateKeyViewModel::class.java) {

    @Composable
    override fun activityTitle(): String {
        return "Backup Private Key"
    }

    override fun onActivityReady() {

    }

    @Composable
    override fun contentView(mViewModel: BackupPrivateKeyViewModel) {
        BackupPrivateKeyContent()
    }
}
