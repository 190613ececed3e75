/*
 * Shows a full-height bottom sheet dialog with a header and then the caller's own content. The
 * header has a drag handle, a centred title, an optional save action or scan icon, and a divider.
 * StableFullBottomSheet reads the status and navigation bar heights from the hosting Activity,
 * opens BottomSheetDialog fully expanded, and swaps in DensityFactory's density for everything
 * inside. StableFullBottomSheetContent draws the header in one ConstraintLayout and then runs the
 * caller's content lambda in that same scope. The lambda gets the divider's reference so its
 * composables can link below the header.
 */
package ai.lorrenex.ui.customui

import ai.lorrenex.R
import ai.lorrenex.ui.customui.bottomsheetdialog.BottomSheetBehaviorProperties
import ai.lorrenex.ui.customui.bottomsheetdialog.BottomSheetDialog
import ai.lorrenex.ui.customui.bottomsheetdialog.BottomSheetDialogConfig
import ai.selbenex.utils.SystemUiUtils
import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import unnamed.ColorPalette
import unnamed.DensityFactory
import unnamed.TextStyles

@Composable
fun StableFullBottomSheet(
    title: String,
    sheetState: SheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    ),
    onDismissRequest: () -> Unit,
    onSaveRequest: (() -> Unit)? = null,
    onScanRequest: (() -> Unit)? = null,
    content: @Composable ConstraintLayoutScope.(divider: ConstrainedLayoutReference) -> Unit
) {
    val context = LocalContext.current
    // The context must be an Activity itself; any other Context makes this cast throw
    // ClassCastException.
    val activity = context as Activity
    val navigationBarHeight = SystemUiUtils.getNavigationBarHeight(activity)
    val stateBarHeight = SystemUiUtils.getStateBarHeight(activity)
    // This is the outer density, read before the override further down, so the pixel heights
    // convert to dp with the device's own screen density.
    val density = LocalDensity.current
    // System bar heights are in pixels; convert them to dp
    val topHeight = with(density) {
        stateBarHeight.toDp()
    }
    val bottomHeight = with(density) {
        navigationBarHeight.toDp()
    }
    // Edge-to-edge is off, and the sheet opens in the Expanded state with skipCollapsed set, so it
    // has no collapsed stop in between.
    val config = BottomSheetDialogConfig(
        enableEdgeToEdge = false,
        behaviorProperties = BottomSheetBehaviorProperties(
            state = BottomSheetBehaviorProperties.State.Expanded,
            skipCollapsed = true
        )
    )
    BottomSheetDialog(
        onDismissRequest = { onDismissRequest() },
        config = config
    ) {
        // The replacement density applies only inside the sheet. The bar heights were already
        // turned into dp with the outer density, and those dp values are turned back into pixels
        // here with the new one.
        CompositionLocalProvider(LocalDensity provides DensityFactory.create()) {
            // The status and navigation bar heights are added together and passed as one bottom
            // padding, so space for both bars is reserved at the bottom of the sheet.
            StableFullBottomSheetContent(
                title,
                onSaveRequest,
                onScanRequest,
                bottomHeight + topHeight
            ) { topBar ->
                content(topBar)
            }
        }
    }
}

@Composable
private fun StableFullBottomSheetContent(
    title: String,
    onSaveRequest: (() -> Unit)? = null,
    onScanRequest: (() -> Unit)? = null,
    bottomHeight: Dp,
    content: @Composable ConstraintLayoutScope.(divider: ConstrainedLayoutReference) -> Unit
) {

    // Fills the dialog and gets a background with only the top corners rounded. The bottom padding
    // is applied after the background, so the background still reaches the bottom edge behind the
    // reserved space.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(
                MaterialTheme.colorScheme.background,
                RoundedCornerShape(
                    topStart = 12.dp,
                    topEnd = 12.dp
                )
            )
            .padding(bottom = bottomHeight),
    ) {
        val (divider, titleText, dragHandle) = createRefs()
        // The outer box fixes the handle width at 40dp and centres it, while the inner box draws
        // the 4dp bar.
        Box(
            modifier = Modifier
                .width(40.dp)
                .wrapContentHeight()
                .padding(top = 4.dp)
                .constrainAs(dragHandle) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(ColorPalette.silver, shape = MaterialTheme.shapes.medium)
            )
        }
        StableText(
            text = title,
            modifier = Modifier
                .constrainAs(titleText) {
                    top.linkTo(dragHandle.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(horizontal = 0.dp, vertical = 12.dp),
            fontFamily = TextStyles.fontFamily(),
            style = TextStyles.titleStyle(
                MaterialTheme.colorScheme
            )
        )
        // Drawn only when a save callback is given. It gets a fresh reference, is centred
        // vertically on the title and is pinned to the end edge.
        onSaveRequest?.let {
            StableText(
                text = stringResource(R.string.save),
                modifier = Modifier
                    .constrainAs(createRef()) {
                        top.linkTo(titleText.top)
                        bottom.linkTo(titleText.bottom)
                        end.linkTo(parent.end)
                    }
                    .padding(12.dp)
                    .clickable {
                        it()
                    },
                color = MaterialTheme.colorScheme.primary,
                fontSize = 18.sp,
                fontFamily = TextStyles.fontFamily()
            )
        }
        // Drawn only when a scan callback is given. It uses the same end-aligned constraints to
        // the title as the save action.
        onScanRequest?.let {
            Icon(
                painter = painterResource(id = R.drawable.send_coin_scan_icon),
                contentDescription = "",
                modifier = Modifier
                    .constrainAs(createRef()) {
                        top.linkTo(titleText.top)
                        bottom.linkTo(titleText.bottom)
                        end.linkTo(parent.end)
                    }
                    .padding(12.dp)
                    .clickable {
                        it()
                    },
                tint = MaterialTheme.colorScheme.tertiary
            )
        }
        Divider(
            modifier = Modifier
                .constrainAs(divider) {
                    // The divider sits a fixed 48dp from the top and is not linked to the title.
                    // So the header keeps the same height whatever the title's text size or
                    // padding.
                    top.linkTo(parent.top, margin = 48.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(bottom = 12.dp),
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outline
        )
        // Caller content runs last in the same layout scope and gets the divider's reference to
        // constrain against.
        content(divider)
    }
}
