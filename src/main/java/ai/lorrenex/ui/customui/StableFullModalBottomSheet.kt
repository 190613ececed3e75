/*
 * Shows a full-screen Material 3 modal bottom sheet with a fixed header and a body supplied by the
 * caller, all laid out in one ConstraintLayout. The public composable reads the status and
 * navigation bar heights for the current Activity, turns them into dp and applies them as the
 * sheet's window insets, then hands off to the private content composable. The content centres the
 * title at the top, puts an optional save label and an optional scan icon at the end of the title
 * row, and draws a divider below the header. The divider's reference is passed to the content
 * lambda so callers can place their views under it.
 */
package ai.lorrenex.ui.customui

import ai.selbenex.utils.SystemUiUtils
import ai.lorrenex.R
import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
import unnamed.TextStyles

/**
 * By default the sheet state skips the partially expanded stop, so the sheet opens straight to
 * full height.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StableFullModalBottomSheet(
    title: String,
    sheetState: SheetState = rememberModalBottomSheetState(
        true
    ),
    onDismissRequest: () -> Unit,
    onSaveRequest: (() -> Unit)? = null,
    onScanRequest: (() -> Unit)? = null,
    content: @Composable ConstraintLayoutScope.(topBar: ConstrainedLayoutReference) -> Unit
) {
    // Requires the composition context to be an Activity itself, otherwise this cast throws
    // ClassCastException.
    val activity = LocalContext.current as Activity
    // Both bar heights are treated as pixels and converted to dp below.
    val navigationBar = SystemUiUtils.getNavigationBarHeight(activity)
    val stateBar = SystemUiUtils.getStateBarHeight(activity)
    val density = LocalDensity.current

    // For example, a 66px status bar at density 2.75 becomes 24dp.
    val topHeight = with(density) { stateBar.toDp() }
    val bottomHeight = with(density) { navigationBar.toDp() }
    val shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
    // Use fillMaxSize to occupy the entire screen
    val modifier = Modifier
        .fillMaxSize()
        .background(Color(0x88000000))
    // A transparent container and an empty drag handle mean only the content's own background
    // shows and no handle is drawn. The insets lambda pads the content clear of both system bars.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = sheetState,
        shape = shape,
        containerColor = Color.Transparent,
        dragHandle = {},
        contentWindowInsets = { WindowInsets(top = topHeight, bottom = bottomHeight) }
    ) {
        // Bottom padding is 0.dp because contentWindowInsets already reserves the navigation bar
        // height.
        StableFullBottomSheetContent(title, onSaveRequest, onScanRequest, 0.dp, content)
    }
}

@Composable
private fun StableFullBottomSheetContent(
    title: String,
    onSaveRequest: (() -> Unit)? = null,
    onScanRequest: (() -> Unit)? = null,
    bottomHeight: Dp,
    content: @Composable ConstraintLayoutScope.(topBar: ConstrainedLayoutReference) -> Unit
) {

    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(bottom = bottomHeight)
    ) {
        // titleRef anchors the header actions vertically, and topBar is the reference exposed to
        // the caller's content.
        val (topBar, titleRef) = createRefs()
        StableText(
            title,
            modifier = Modifier
                .constrainAs(titleRef) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(vertical = 12.dp),
            fontFamily = TextStyles.fontFamily(),
            style = TextStyles.defaultStyle(MaterialTheme.colorScheme)
        )
        if (onSaveRequest != null) {
            // Linking both top and bottom to the title centres the label vertically within the
            // title row.
            StableText(
                stringResource(R.string.save),
                modifier = Modifier
                    .constrainAs(createRef()) {
                        top.linkTo(titleRef.top)
                        bottom.linkTo(titleRef.bottom)
                        end.linkTo(parent.end)
                    }
                    .padding(12.dp)
                    .clickable {
                        // Smart cast applies here because the parameter is a read-only val checked
                        // non-null just above.
                        onSaveRequest.invoke()
                    },
                color = MaterialTheme.colorScheme.primary,
                fontSize = 18.sp,
                fontFamily = TextStyles.fontFamily(),
            )
        }

        // The icon is anchored the same way as the save label, at the end of the title row.
        if (onScanRequest != null) {
            val iconRef = createRef()
            Image(
                painterResource(R.drawable.send_coin_scan_icon),
                contentDescription = "",
                modifier = Modifier
                    .constrainAs(iconRef) {
                        top.linkTo(titleRef.top)
                        bottom.linkTo(titleRef.bottom)
                        end.linkTo(parent.end)
                    }
                    .padding(12.dp)
                    .clickable {
                        onScanRequest.invoke()
                    }
            )
        }
        Divider(
            modifier = Modifier
                .constrainAs(topBar) {
                    // The divider sits a fixed 48dp from the top instead of being linked to the
                    // title. Its 12dp bottom padding adds space between the line and the content.
                    top.linkTo(parent.top, margin = 48.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(bottom = 12.dp),
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outline
        )
        // The lambda runs in this same ConstraintLayoutScope, so callers can create refs and link
        // them to topBar.bottom.
        content(topBar)
    }
}
