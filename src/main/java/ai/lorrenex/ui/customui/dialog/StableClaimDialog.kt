/*
 * Shows a modal dialog with a banner image, a close icon, a title and two rows that each pair a
 * line of text with a claim button, all placed by one ConstraintLayout. Back press, a tap outside,
 * the close icon and both buttons all call the same cancel callback. A Compose Dialog stays on
 * screen as long as it is composed, so the caller must stop composing this content inside cancel
 * for the dialog to close.
 */
package ai.lorrenex.ui.customui.dialog

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import unnamed.ColorPalette.grey10
import unnamed.ColorPalette.lilac
import unnamed.pearl

/**
 * Holds no state; it only namespaces the dialog composable.
 */
object StableClaimDialog {

    /**
     * The caller's cancel lambda is the only outward signal, so every path out of the dialog
     * reports through it.
     */
    @Composable
    fun StableClaimContent(
        cancel: () -> Unit,
    ) {
        // The cast throws if the composition's context is not an Activity, so this content must be
        // hosted under an Activity context.
        val activity = LocalContext.current as Activity
        // With both dismiss flags true, a back press and a tap outside the card both reach
        // onDismissRequest and therefore cancel.
        Dialog(
            onDismissRequest = { cancel() },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )

        ) {
            // Height wraps content, so the card's height comes from the chain of top links running
            // from the banner down through the text rows.
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(Color.White, shape = RoundedCornerShape(12.dp))
            ) {

                // One reference per constrained child; the Icon and text inside each button sit in
                // a plain Row and need no reference.
                val (
                    bannerImg,
                    closeIcon,
                    bannerTitle,
                    wusdClaimOneTitle,
                    wusdClaimOneBtn,
                    wusdClaimTwoTitle,
                    claimTwoButton
                ) = createRefs()
                // Pinned to the parent's top and both sides; its bottom is the anchor the title
                // hangs from.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .background(Color.White, shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                        .constrainAs(bannerImg) {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // FillWidth scales the image to the card's width and lets its height follow
                    // the aspect ratio, and clipping the top corners keeps the image inside the
                    // card's rounded top.
                    Image(
                        painter = painterResource(R.drawable.lorrenex_claim_banner),
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)),
                        contentScale = ContentScale.FillWidth
                    )
                }
                // Both this icon and the banner link to the parent's top, so the icon overlaps the
                // banner, 12dp in from the top-right corner. It is composed after the banner, so
                // it is drawn above it, and its tap area is the 20dp icon.
                Icon(
                    painter = painterResource(R.drawable.close_icon),
                    contentDescription = "",
                    modifier = Modifier
                        .size(20.dp)
                        .constrainAs(closeIcon) {
                            top.linkTo(parent.top, 12.dp)
                            end.linkTo(parent.end, 12.dp)
                        }
                        .clickable { cancel() },
                    tint = pearl
                )
                // Centred horizontally and placed 24dp below the banner's bottom.
                StableText(text = stringResource(R.string.weekly_exclusive),
                    modifier = Modifier
                        .constrainAs(bannerTitle) {
                            top.linkTo(bannerImg.bottom, 24.dp)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        },
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontFamily = FontFamily(Font(R.font.inter_medium))
                )

                // With fillToConstraints the text takes whatever width is left after the 24dp
                // margins, the 7dp gap and the 120dp button, so long text wraps instead of pushing
                // the button out. For a 320dp-wide card that leaves 320 − 24 − 24 − 120 − 7 =
                // 145dp.
                StableText(text = stringResource(R.string.wusd_reward_for_each_transsion_phone_1_each),
                    modifier = Modifier
                        .constrainAs(wusdClaimOneTitle) {
                            top.linkTo(bannerTitle.bottom, 28.dp)
                            start.linkTo(parent.start, 24.dp)
                            end.linkTo(wusdClaimOneBtn.start, 7.dp)
                            width = Dimension.fillToConstraints
                        },
                    color = Color.Black,
                    fontSize = 12.sp
                )
                // Linking top and bottom to the text's top and bottom centres the button
                // vertically on its text. Width is set before padding and background, so the lilac
                // fill is drawn inside the 12dp padding and shows as 96dp wide. Tapping the button
                // only calls cancel.
                TextButton(
                    onClick = { cancel() },
                    modifier =
                        Modifier
                            .constrainAs(wusdClaimOneBtn) {
                                top.linkTo(wusdClaimOneTitle.top)
                                bottom.linkTo(wusdClaimOneTitle.bottom)
                                start.linkTo(wusdClaimOneTitle.end)
                                end.linkTo(parent.end, 24.dp)
                            }
                            .wrapContentHeight()
                            .width(120.dp)
                            .padding(12.dp)
                            .background(lilac, shape = RoundedCornerShape(12.dp)),
                ) {
                    // Keeps the gift icon and its label on one line, 6dp apart and vertically
                    // centred.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.claim_gift_icon),
                            contentDescription = "",
                            modifier =
                                Modifier.size(16.dp),
                            tint = grey10
                        )
                        StableText(
                            text = stringResource(R.string.claim_1_gifts),
                            color = grey10,
                            fontSize = 12.sp
                        )
                    }
                }

                // Placed 40dp below the first text rather than below the first button. Its end
                // links to the first button's start with the same margins, so both texts share one
                // column width.
                StableText(text = stringResource(R.string.win_wusd_by_taps_u_p_1000),
                    modifier = Modifier
                        .constrainAs(wusdClaimTwoTitle) {
                            top.linkTo(wusdClaimOneTitle.bottom, 40.dp)
                            start.linkTo(parent.start, 24.dp)
                            end.linkTo(wusdClaimOneBtn.start, 7.dp)
                            width = Dimension.fillToConstraints
                        },
                    color = Color.Black,
                    fontSize = 12.sp
                )
                // Mirrors the first button but is anchored to the second text, and it likewise
                // only calls cancel.
                TextButton(
                    onClick = { cancel() },
                    modifier =
                        Modifier
                            .constrainAs(claimTwoButton) {
                                top.linkTo(wusdClaimTwoTitle.top)
                                bottom.linkTo(wusdClaimTwoTitle.bottom)
                                start.linkTo(wusdClaimTwoTitle.end)
                                end.linkTo(parent.end, 24.dp)
                            }
                            .wrapContentHeight()
                            .width(120.dp)
                            .padding(12.dp)
                            .background(lilac, shape = RoundedCornerShape(12.dp)),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.claim_gift_icon),
                            contentDescription = "",
                            modifier =
                                Modifier.size(16.dp),
                            tint = grey10
                        )
                        // Uses the same label resource as the first button, so both buttons read
                        // the same.
                        StableText(
                            text = stringResource(R.string.claim_1_gifts),
                            color = grey10,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }
    }

}
