/*
 * Shows a one-off announcement as a modal dialog. Visibility and the announcement live in Compose
 * mutable state inside a singleton object, so show can be called from outside composition, and
 * AnnouncementDialogContent, once placed in a composition, recomposes when either value changes.
 * When visible, it renders a fixed-width card with a banner image, up to two lines of content text
 * and a clickable link, with a close icon beneath the card. The link and the icon both report the
 * announcement through onDismiss and hide the dialog, and the link also opens in a browser.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.data.bean.AnnouncementRes
import ai.lorrenex.ui.customui.StableText
import ai.selbenex.utils.CommonUtil
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import unnamed.ColorPalette

object AnnouncementDialog {

    /**
     * Gates all rendering: while false, AnnouncementDialogContent emits nothing. Being
     * object-level, it is shared by every place that composes the dialog.
     */
    private val visibleState = mutableStateOf(false)

    /**
     * Never cleared on hide, so the last announcement stays stored until the next show replaces
     * it.
     */
    private var announcementState = mutableStateOf<AnnouncementRes?>(null)

    /**
     * Flips only visibility and leaves the stored announcement in place.
     */
    private fun hideDialog() {
        visibleState.value = false
    }

    /**
     * Calling this again while the dialog is open swaps in the new announcement without closing
     * it.
     */
    fun show(announcementRes: AnnouncementRes) {
        visibleState.value = true
        announcementState.value = announcementRes
    }

    @Composable
    fun AnnouncementDialogContent(
        onDismiss: (AnnouncementRes) -> Unit
    ) {
        // Reading the state value here subscribes this composable, so show and hideDialog trigger
        // recomposition.
        val visible = visibleState.value
        if (visible) {
            // A visible flag with no announcement counts as closed. Writing the state during
            // composition schedules a recomposition that renders nothing.
            if (announcementState.value == null) {
                hideDialog()
                return
            }
            // The non-null assertion holds because the null case returned just above.
            val announcementRes = announcementState.value!!
            // Announcements flagged as absent are dropped without calling onDismiss, so the
            // caller is not told about them.
            if (!announcementRes.hasAnnouncement) {
                hideDialog()
                return
            }
            // Captured during composition because the click lambdas run outside it, where
            // LocalContext cannot be read.
            val context = LocalContext.current
            // Back press and outside taps are disabled, so the dialog closes only through the link
            // or the close icon, and both of those call onDismiss. onDismissRequest clears
            // visibility without calling it.
            Dialog(
                onDismissRequest = {
                    visibleState.value = false
                },
                properties = DialogProperties(
                    dismissOnBackPress = false, dismissOnClickOutside = false
                ),
            ) {
                Column(
                    modifier = Modifier
                        .wrapContentSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Fixed at 279.dp wide, with its height following the content.
                    Card(
                        modifier = Modifier
                            .wrapContentHeight()
                            .width(279.dp)
                    ) {
                        Column(
                            modifier = Modifier.background(Color.White),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Fills the card width at a fixed 119.dp height.
                            AsyncImage(
                                model = announcementRes.info.bannerUrl,
                                contentDescription = "",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(119.dp),
                            )
                            // Long content is cut after two lines with an ellipsis.
                            StableText(
                                text = announcementRes.info.content,
                                modifier = Modifier.padding(24.dp),
                                color = Color.Black,
                                fontSize = 16.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                            // The same string is both the visible text and the address opened on
                            // click.
                            val link = announcementRes.info.link
                            // On click, onDismiss runs first, then the browser opens, and the
                            // dialog hides last. The close icon does this in the opposite order,
                            // hiding before it reports.
                            StableText(
                                text = link,
                                modifier = Modifier
                                    .padding(start = 24.dp, end = 24.dp, bottom = 24.dp)
                                    .clickable(onClick = {
                                        onDismiss(announcementRes)
                                        CommonUtil.openByBrowserInActivity(
                                            context,
                                            link
                                        )
                                        hideDialog()
                                    }),
                                color = ColorPalette.azure,
                                fontSize = 14.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                        }
                    }
                    // The 32.dp top padding puts the close icon below the card, centred
                    // horizontally.
                    Box(
                        modifier = Modifier
                            .padding(top = 32.dp)
                            .wrapContentHeight()
                            .fillMaxWidth(),
                        contentAlignment = Alignment.BottomCenter
                    ) {
                        // Hides first, then reports the announcement through onDismiss.
                        Image(
                            painter = painterResource(id = R.drawable.ic_delete_grey),
                            contentDescription = "",
                            modifier = Modifier
                                .size(36.dp)
                                .clickable(onClick = {
                                    hideDialog()
                                    onDismiss(announcementRes)
                                })
                        )
                    }
                }
            }
        }
    }

}
