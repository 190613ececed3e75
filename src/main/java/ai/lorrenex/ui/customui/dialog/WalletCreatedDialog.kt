/*
 * Shows a modal confirmation card telling the user a corporate wallet was created, with a close
 * icon, a full-width top image, an 80dp success image and a centred caption. Closing by back
 * press, by tapping outside or by tapping the close icon all call the same cancel callback. The
 * card keeps no shown or hidden state of its own, so whether it stays on screen is up to the
 * caller.
 */
package ai.lorrenex.ui.customui.dialog

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import unnamed.TextStyles

object WalletCreatedDialog {
    @Composable
    fun WalletCreatedContent(cancel: () -> Unit) {
        val activity = LocalContext.current as Activity
        // Back press and taps outside the card both raise onDismissRequest, which forwards to
        // cancel, so every way of closing runs through one callback.
        Dialog(
            onDismissRequest = { cancel() },
            properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
        ) {
            // Takes the dialog's full width and wraps its height around the constrained children,
            // drawn on the theme background with 12dp rounded corners.
            ConstraintLayout(
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(
                        color = MaterialTheme.colorScheme.background,
                        shape = RoundedCornerShape(12.dp)
                    )
            ) {
                // This reference is created before the other children because the caption further
                // down anchors its top to it.
                val (loadingImg) = this.createRefs()
                Icon(
                    painter = painterResource(id = R.drawable.close_icon),
                    contentDescription = "",
                    modifier = Modifier
                        .size(20.dp)
                        .constrainAs(createRef()) {
                            // Pins the 20dp close icon to the top-end corner, 12dp in from each
                            // edge; clickable comes after size, so the tap target is also 20dp.
                            top.linkTo(parent.top, margin = 12.dp)
                            end.linkTo(parent.end, margin = 12.dp)
                        }
                        .clickable {
                            cancel()
                        },
                    tint = MaterialTheme.colorScheme.tertiary
                )
                val (icon) = this.createRefs()
                Image(
                    painter = painterResource(id = R.drawable.wallet_created_icon),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .constrainAs(icon) {
                            // Anchored to the top and both sides, so this image spans the card's
                            // width from its top edge.
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        })

                Image(
                    painter = painterResource(id = R.drawable.createsuccess_main_icon),
                    contentDescription = "",
                    modifier = Modifier
                        .size(80.dp)
                        .constrainAs(loadingImg) {
                            // Places the 80dp image 40dp below the top, centred horizontally;
                            // declared after the wide image, it is drawn on top of it.
                            top.linkTo(parent.top, margin = 40.dp)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        })

                StableText(
                    text = "Corporate wallet created!",
                    color = MaterialTheme.colorScheme.tertiary,
                    modifier = Modifier
                        .constrainAs(createRef()) {
                            // fillToConstraints limits the caption to the width between the 32dp
                            // margins, so centred text wraps inside them. The top and bottom links
                            // make the card at least 40 + 80 + 24 + 32 = 176dp tall, plus the
                            // text's height.
                            width = Dimension.fillToConstraints
                            start.linkTo(parent.start, margin = 32.dp)
                            end.linkTo(parent.end, margin = 32.dp)
                            top.linkTo(loadingImg.bottom, margin = 24.dp)
                            bottom.linkTo(parent.bottom, margin = 32.dp)
                        }
                        .wrapContentHeight(),
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center,
                    fontFamily = TextStyles.fontFamily(),
                )

            }
        }
    }
}
