/*
 * Shows a full-height bottom sheet that lists the view model's Drive entries, lets the user pick
 * one, and starts the import with the next button. The outer composable owns the sheet and routes
 * dismissal to hideImportList. The inner content is placed below a layout reference that the sheet
 * supplies, and it keeps the current pick as local remembered state. The pick reaches the view
 * model only when the button is pressed, through importWalletByGoogleDrive.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.R
import ai.lorrenex.data.bean.ImportByDriveBean
import ai.lorrenex.ui.customui.ButtonMaxWidth
import ai.lorrenex.ui.customui.StableFullBottomSheet
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.ImportWalletListViewModel
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.ColorPalette

@Composable
fun ImportByGoogleDriveBottomSheet(switchSheetState: SheetState) {
    // Scoped to the activity, so the sheet shares the view model instance with anything else
    // resolving it from that activity. This requires that the current context be a
    // ComponentActivity, or the cast throws.
    val mViewModel = viewModel<ImportWalletListViewModel>(LocalContext.current as ComponentActivity)
    StableFullBottomSheet(
        title = stringResource(R.string.import_by_google_drive),
        sheetState = switchSheetState,
        onDismissRequest = {
            mViewModel.hideImportList()
        }) {
        // it is the layout reference that StableFullBottomSheet passes to its content, and the
        // content anchors its top edge to that reference.
        ImportByGoogleDriveContent(
            constrainedLayoutReference = it,
            mViewModel = mViewModel
        )
    }
}

/**
 * Must run inside a ConstraintLayoutScope because it calls createRef and constrainAs on the
 * surrounding layout.
 */
@Composable
private fun ConstraintLayoutScope.ImportByGoogleDriveContent(
    constrainedLayoutReference: ConstrainedLayoutReference,
    mViewModel: ImportWalletListViewModel
) {
    // Starts as null so the button begins disabled. The choice lives only in this composition and
    // is lost when the content leaves it.
    val selectAccount = remember {
        mutableStateOf<ImportByDriveBean?>(null)
    }
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .constrainAs(createRef()) {
                // Pinning the top to the supplied reference and the bottom to the parent, with
                // fillToConstraints, makes the height exactly the gap between them.
                top.linkTo(constrainedLayoutReference.bottom)
                bottom.linkTo(parent.bottom)
                height = Dimension.fillToConstraints
            }
            .padding(horizontal = 12.dp)
    ) {
        // Created before the Column so the list can constrain its bottom to the button's top.
        val nextButton = createRef()
        Column(
            modifier = Modifier
                .constrainAs(createRef()) {
                    top.linkTo(parent.top)
                    // Bounding the list 10dp above the button, with fillToConstraints and
                    // verticalScroll, makes a long list scroll rather than run under the button.
                    bottom.linkTo(nextButton.top, 10.dp)
                    height = Dimension.fillToConstraints
                }
                .verticalScroll(rememberScrollState())
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // driveFiles is read on each recomposition, and each entry becomes one padded row.
            mViewModel.driveFiles.forEach { account ->
                Row(
                    modifier = Modifier.padding(bottom = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // clickable comes after padding(24.dp) in the chain, so only the area inside
                    // the padding responds to taps. The pearl rounded background still covers the
                    // full row.
                    Row(
                        modifier = Modifier
                            .background(
                                ColorPalette.pearl,
                                RoundedCornerShape(12.dp)
                            )
                            .padding(24.dp)
                            .clickable {
                                // Tapping sets the selection to this entry. Tapping the same entry
                                // again leaves it selected, so there is no way to clear the choice
                                // from this list.
                                selectAccount.value = account
                            },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        StableText(
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = 24.dp),
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 18.sp,
                            text = account.name,
                            softWrap = true,
                            maxLines = 2,
                            textOverflow = TextOverflow.Ellipsis
                        )
                        // Compared with ==, so any entry equal to the selection shows the check.
                        // Other rows get a Spacer of the same 24dp, which keeps the text width
                        // identical whether or not a row is checked.
                        if (selectAccount.value != null && selectAccount.value == account) {
                            Image(
                                painter = painterResource(id = R.drawable.checked_blue_icon),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp)
                            )
                        } else Spacer(
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }
            }
        }
        ButtonMaxWidth(
            modifier = Modifier.constrainAs(nextButton) {
                // Only the bottom is constrained, placing the button 12dp above the layout's
                // bottom edge.
                bottom.linkTo(parent.bottom, 12.dp)
            },
            enabled = selectAccount.value != null,
            text = stringResource(id = R.string.next)
        ) {
            // The selection is read at click time, and the import runs only when something has
            // been chosen.
            if (selectAccount.value != null) {
                mViewModel.importWalletByGoogleDrive(selectAccount.value!!)
            }
        }
    }
}
