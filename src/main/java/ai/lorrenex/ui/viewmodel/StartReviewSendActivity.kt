/*
 * Wraps a transaction in a Bundle and starts ReviewSendActivity with it. A null transaction, such
 * as one from failed validation, starts nothing.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.ui.activity.ReviewSendActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle

internal fun startReviewSendActivity(transactionExtra: TransactionExtra?, mActivity: Context) {
    transactionExtra?.let {
        val intent = Intent(mActivity, ReviewSendActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("TRANSACTION_DATA", transactionExtra)
        intent.putExtra("BUNDLE_TRANSACTION", bundle)
        mActivity.startActivity(intent)
    }
}
