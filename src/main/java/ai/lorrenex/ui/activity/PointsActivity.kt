/*
 * Shows the points screen: onActivityReady reads a PointsRes from the intent bundle and passes it
 * to the view model, and PointsContent draws the content under the points title.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarActivity
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.ui.viewmodel.PointsViewModel

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class PointsActivity : BaseTopBarActivity<PointsViewModel>(PointsViewModel::class.java) {

    @Composable
    override fun contentView(mViewModel: PointsViewModel) {
        PointsContent()
    }

    @Composable
    override fun activityTitle(): String{
        return stringResource(R.string.points)
    }

    override fun onActivityReady() {
        val data = intent.getBundleExtra("BUNDLE_WALLET_POINTS_DETAIL")
        // The safe calls pass null to updatePoints when the bundle or the parcel is missing.
        val pointsDetail = data?.getParcelable<PointsRes>("WALLET_POINTS_DETAIL")
        mViewModel.updatePoints(pointsDetail)
    }
}
