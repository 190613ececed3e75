package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarActivity
import ai.lorrenex.ui.activity.screen.MessagesScreen
import ai.lorrenex.ui.viewmodel.MessageViewModel

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The Messages row of Settings: the approval-request list of [MessagesScreen] under a top bar.
 */
class MessageActivity : BaseTopBarActivity<MessageViewModel>(MessageViewModel::class.java) {

    @Composable
    override fun contentView(mViewModel: MessageViewModel) {
        MessagesScreen()
    }

    @Composable
    override fun activityTitle(): String {
        return stringResource(R.string.messages)
    }
}
