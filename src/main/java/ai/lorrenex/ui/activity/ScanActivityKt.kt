/*
 * Embeds the journeyapps DecoratedBarcodeView in Compose and returns the first decoded barcode
 * text to the calling activity. The factory builds the view once and configures it from the
 * activity's launch intent through a CaptureManager. It then starts continuous decoding. Whenever
 * update runs, the camera is resumed or paused according to the ScanViewModel flag that the
 * activity toggles in its lifecycle callbacks.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.ui.viewmodel.ScanViewModel
import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

@Composable
fun AdminClubMembershipScanScreen() {
    // Passing the activity as owner scopes the view model to the host activity, so the scan flag
    // read here is per activity, not per composable.
    val viewModel: ScanViewModel = viewModel(LocalContext.current as ComponentActivity)
    val activity = LocalContext.current as Activity
    val modifier = Modifier.fillMaxSize()


    AndroidView(
        factory = { context ->
            val decoratedBarcodeView = DecoratedBarcodeView(activity).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            val capture = CaptureManager(activity, decoratedBarcodeView)
            capture.initializeFromIntent(activity.intent, null)
            decoratedBarcodeView.setStatusText("")
            capture.decode()

            decoratedBarcodeView.decodeContinuous { result ->
                finishWithResult(activity, result)
            }
            decoratedBarcodeView
        },
        modifier = modifier,
        update = { decoratedBarcodeView ->
            if (viewModel.isScanEnabled()) {
                decoratedBarcodeView.resume()
            } else {
                decoratedBarcodeView.pause()
            }
        }
    )
}

/**
 * A result whose text is null is ignored, and scanning goes on. Otherwise the text is returned
 * with RESULT_OK under the "INTENT_SCAN" extra and the activity closes, delivering the text to the
 * caller that started it for a result.
 */
private fun finishWithResult(activity: Activity, result: BarcodeResult) {
    result.text?.apply {
        val intent = Intent()
        intent.putExtra("INTENT_SCAN", result.text)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

}
