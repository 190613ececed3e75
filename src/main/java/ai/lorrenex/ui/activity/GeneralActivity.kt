/*
 * Shows the general settings screen under a top bar titled from R.string.general.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.ui.viewmodel.GeneralViewModel
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class GeneralActivity : BaseTopBarLockActivity<GeneralViewModel>(GeneralViewModel::class.java) {

    @Composable
    override fun contentView(mViewModel: GeneralViewModel) {
        GeneralActivityContent()
    }

    @Composable
    override fun activityTitle(): String {
        return stringResource(R.string.general)
    }

    override fun onActivityReady() {
        // Passes the configuration's preferred locale list so the ViewModel can load the languages
        // for display.
        val localeList = resources.configuration.locales
        viewModel.loadLanguages(localeList)
    }
}
