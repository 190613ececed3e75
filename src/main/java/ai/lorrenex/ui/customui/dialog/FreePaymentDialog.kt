/*
 * Builds a Compose verification panel that starts fingerprint identification and shows a centered
 * title. PasswordFreeContent first calls InitFingerprint. That function launches an effect keyed
 * on the z40 object and routes its results through FingerprintCallback to the touchIdRight and
 * touchIdError lambdas. The panel is a fixed 320dp column with rounded top corners, a small grip
 * bar and the title.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.data.local.PassWordType
import ai.lorrenex.ui.customui.StableText
import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import unnamed.ColorPalette
import unnamed.z40

object FreePaymentDialog {

    @Composable
    fun InitFingerprint(
        activity: Activity,
        touchIdRight: () -> Unit,
        touchIdError: (String) -> Unit,
        fingerprintIdentify: z40
    ) {
        // Identification starts once for each fingerprint object, not again on recomposition.
        LaunchedEffect(fingerprintIdentify) {
            fingerprintIdentify.d(true)
            fingerprintIdentify.b()
            // The FingerprintCallback is built from the same activity and lambdas this composable
            // received, so success and error results reach the caller's handlers.
            fingerprintIdentify.e(5, FingerprintCallback(activity, touchIdRight, touchIdError))
        }
    }

    @Composable
    fun PasswordFreeContent(
        activity: Activity,
        passWordType: PassWordType,
        confirmPassword: (String) -> Unit,
        touchIdRight: () -> Unit,
        touchIdError: (String) -> Unit,
        fingerprintIdentify: z40
    ) {

        // This is called before the layout, so the identification effect is registered whenever
        // the panel enters composition. Passing a different fingerprintIdentify instance cancels
        // the old effect and starts a new one.
        InitFingerprint(
            activity,
            touchIdRight,
            touchIdError,
            fingerprintIdentify
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    MaterialTheme.colorScheme.background, RoundedCornerShape(
                        topStart = 12.dp,
                        topEnd = 12.dp
                    )
                )
                .height(320.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Padding of 4dp on top and 16dp below surrounds the 4dp bar, giving the grip area
            // 24dp of height.
            Box(
                Modifier
                    .width(40.dp)
                    .wrapContentHeight()
                    .padding(top = 4.dp, bottom = 16.dp),
                Alignment.TopStart
            ) {
                // fillMaxWidth fills the parent's 40dp, so the bar is drawn at 40dp by 4dp.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .background(
                            ColorPalette.silver, MaterialTheme.shapes.medium
                        )
                )
            }

            // The when has only an else branch, so every PassWordType value shows the same title.
            when (passWordType) {
                else -> {

                    StableText(
                        stringResource(R.string.verify_touch_id),
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }

        }

    }

}
