package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.ui.viewmodel.ReviewSendViewModel

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReviewSendActivity : BaseTopBarLockActivity<ReviewSendViewModel>(ReviewSendViewModel::class.java) {

    @Composable
    override fun contentView(mViewModel: ReviewSendViewModel) {
        ReviewSendContentView()
    }

    @Composable
    override fun activityTitle():String {
        return stringResource(R.string.review_send)
    }

    /**
     * Delivered on the main thread. Only "TRANSACTION_SUCCESS" closes this screen, and other keys
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        when (eventData.key) {
            "TRANSACTION_SUCCESS" -> {
                finish()
            }
        }
    }

    override fun onActivityReady() {
        // A missing bundle or parcel leaves the default transaction in place rather than throwing.
        val data = intent.getBundleExtra("BUNDLE_TRANSACTION")
        val transactionData = data?.getParcelable<TransactionExtra>("TRANSACTION_DATA")
        transactionData?.let { mViewModel.transaction = it }
    }
}
