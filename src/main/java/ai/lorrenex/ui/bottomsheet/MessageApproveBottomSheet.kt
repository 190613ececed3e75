/*
 * Shows an approval prompt as a dimmed bottom sheet that opens already expanded, with a centred
 * title, an optional large amount, one row per review item and a full-width confirm button. The
 * public composable opens the dialog and hands the hosting Activity, the amount, the item list and
 * the confirm callback to the private content composable, which builds the layout. Dismissal and
 * confirmation are reported separately through the two callbacks, and the sheet's visibility is
 * left to the caller.
 */
package ai.lorrenex.ui.bottomsheet

import ai.selbenex.utils.SystemUiUtils
import ai.lorrenex.R
import ai.lorrenex.data.local.DoubleRowMsgContent
import ai.lorrenex.data.local.ImageMsgContent
import ai.lorrenex.data.local.MessageReviewItemData
import ai.lorrenex.data.local.TextMsgContent
import ai.lorrenex.ui.customui.ButtonMaxWidth
import ai.lorrenex.ui.customui.MessageBaseItem
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.messageItemContentOne
import ai.lorrenex.ui.customui.messageItemContentThree
import ai.lorrenex.ui.customui.messageItemContentTwo
import ai.lorrenex.ui.customui.bottomsheetdialog.BottomSheetBehaviorProperties
import ai.lorrenex.ui.customui.bottomsheetdialog.BottomSheetDialog
import ai.lorrenex.ui.customui.bottomsheetdialog.BottomSheetDialogConfig

import android.app.Activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import unnamed.TextStyles

object MessageApproveBottomSheet {
    /**
     * Entry point for the sheet: dismiss runs only when the dialog asks to be dismissed, and
     * confirm runs only from the button. Nothing here closes the sheet after confirm, so the
     * caller decides whether to hide it.
     */
    @Composable
    fun MessageApproveBottomSheet(
        amount: String,
        messageApproveList: List<MessageReviewItemData>,
        dismiss: () -> Unit,
        confirm: () -> Unit
    ) {
        // Requires the composition to be hosted directly in an Activity context, because the plain
        // cast throws ClassCastException for any other Context; the Activity is needed later to
        // read system bar heights.
        val activity = LocalContext.current as Activity
        // Dimming sits behind the sheet, and the behaviour state Expanded shows the full content
        // at once instead of a peeking height.
        BottomSheetDialog(
            onDismissRequest = { dismiss() }, config = BottomSheetDialogConfig(
                withDimming = true, behaviorProperties = BottomSheetBehaviorProperties(state = BottomSheetBehaviorProperties.State.Expanded)
            )
        ) {
            MessageApproveContent(activity, amount, messageApproveList, confirm)
        }
    }

    /**
     * Builds the scrollable sheet body; the whole column scrolls, so a long item list stays
     * reachable on short screens.
     */
    @Composable
    private fun MessageApproveContent(
        activity: Activity,
        amount: String,
        messageApproveList: List<MessageReviewItemData>,
        confirm: () -> Unit
    ) {
        val scrollState = rememberScrollState()
        // The bar heights come back in pixels and are converted to dp below; for example, 126 px
        // at a density of 3.0 becomes 42.dp.
        val navigationBottomHeight = SystemUiUtils.getNavigationBarHeight(activity)
        val stateBarHeight = SystemUiUtils.getStateBarHeight(activity)
        val contentTopPadding = with(LocalDensity.current) { stateBarHeight.toDp() }
        val backContentBottomPaddingDp = with(LocalDensity.current) { navigationBottomHeight.toDp() }
        val bottomSheetBackgroundColor = MaterialTheme.colorScheme.background
        // Modifier order matters here: background follows the insets padding but comes before
        // imePadding and the bottom padding, so the rounded surface also fills the keyboard gap
        // and the navigation-bar gap instead of leaving them transparent.
        Column(
            modifier = Modifier
                .verticalScroll(scrollState)
                .windowInsetsPadding(BottomSheetDefaults.windowInsets)
                .background(
                    color = bottomSheetBackgroundColor,
                    shape = RoundedCornerShape(12.dp, 12.dp, 0.dp, 0.dp)
                )
                .imePadding()
                .padding(top = 0.dp, bottom = backContentBottomPaddingDp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Drag handle: a 40dp-wide slot, 4dp below the top edge, holding a 4dp-high bar that
            // fills that width in the outline colour.
            Box(
                modifier = Modifier
                    .width(40.dp)
                    .wrapContentHeight()
                    .padding(top = 4.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .background(MaterialTheme.colorScheme.outline, MaterialTheme.shapes.medium)
                )
            }

            StableText(
                text = stringResource(R.string.approve),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp, bottom = 24.dp),
                textAlign = TextAlign.Center,
                style = TextStyles.titleTextStyle(MaterialTheme.colorScheme)
            )

            // The inner column adds 12dp side margins and a 34dp gap under the confirm button, on
            // top of the navigation-bar padding applied by the outer column.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 34.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A blank amount, such as "" or "   ", hides the row entirely; otherwise the
                // amount is forced onto one line and cut with an ellipsis if it is too wide.
                if (!amount.isBlank()) {
                    StableText(
                        text = amount,
                        modifier = Modifier
                            .padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 24.dp)
                            .fillMaxWidth(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        textAlign = TextAlign.Center,
                        fontFamily = TextStyles.amountFontFamily(),
                        fontSize = 32.sp,
                        color = MaterialTheme.colorScheme.tertiary,
                    )
                }
                // Items render in list order; an empty list leaves only the title, the amount and
                // the button.
                for (item in messageApproveList) {
                    // MessageBaseItem receives the item's title and height and passes a modifier
                    // into the slot, which must be applied to the chosen content so it fits the
                    // base layout.
                    MessageBaseItem(item.title, item.itemHeight) { modifierItem ->
                        when (val content = item.itemContent) {
                            is TextMsgContent -> {
                                messageItemContentOne(
                                    content = content.text,
                                    modifier = modifierItem
                                )
                            }

                            is DoubleRowMsgContent -> {
                                messageItemContentTwo(
                                    topContent = content.topText,
                                    bottomContent = content.bottomText,
                                    modifier = modifierItem
                                )
                            }

                            is ImageMsgContent -> {
                                // Image rows pair the icon from imageUrl with the text from the
                                // content's own itemContent field.
                                messageItemContentThree(
                                    leftIconUrl = content.imageUrl,
                                    rightText = content.itemContent,
                                    modifier = modifierItem
                                )
                            }

                            else -> {}
                        }
                    }
                }
                // The button is placed after all items, so it sits at the bottom of the scrolled
                // content and is not pinned to the screen.
                ButtonMaxWidth(
                    text = stringResource(R.string.confirm),
                    onClick = {
                        confirm()
                    })
            }
        }
    }
}
