/*
 * Shows a camera barcode scanner behind the base lock activity, inside a scaffold with a titled
 * top bar. onPause clears the view model's scan flag and onResume sets it again. The scan
 * composable reads that flag to pause or resume the camera view. initData asks for camera and
 * storage permissions when camera access is missing. The companion start opens the scanner for a
 * result when camera access is already granted; otherwise it only asks the caller to grant
 * permissions.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseLockActivity
import ai.lorrenex.ui.customui.TopStableAppBar
import ai.lorrenex.ui.viewmodel.ScanViewModel
import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.blankj.utilcode.util.ActivityUtils

class ScanActivity : BaseLockActivity<ScanViewModel>(ScanViewModel::class.java) {

    fun hasCameraPermission(): Boolean {
        return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Storage read and write permissions are asked for together with camera, all under request
     * code 200.
     */
    fun requestCameraPermissions() {
        requestPermissions(
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE),
            200
        )
    }

    @Composable
    fun activityTitle(): String {
        return stringResource(R.string.scan)
    }

    override fun onPause() {
        super.onPause()
        // The scan composable checks this flag when it updates and pauses the barcode view while
        // the flag is off.
        viewModel.disableScan()
    }

    override fun onResume() {
        super.onResume()
        viewModel.enableScan()
    }

    /**
     * Storage permissions are asked for here only when camera access is missing.
     */
    override fun initData() {
        if (!hasCameraPermission()) {
            requestCameraPermissions()
        }
    }

    companion object {
        /**
         * With camera access granted, this opens the scanner under request code 101, and the
         * result intent carries the scanned text. Otherwise it only requests permissions with code
         * 5501, and nothing here opens the scanner after a grant.
         */
        fun start(activity: Activity) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                ActivityUtils.startActivityForResult(activity, ScanActivity::class.java, 101)
            } else {
                activity.requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    5501
                )
            }

        }
    }


    @Composable
    override fun InitView(mViewModel: ScanViewModel) {
        Scaffold(
            topBar = {
                TopStableAppBar(title = activityTitle())
            }
        ) {
            // The camera view ends this activity as soon as a barcode with text is decoded.
            AdminClubMembershipScanScreen()
        }
    }
}
