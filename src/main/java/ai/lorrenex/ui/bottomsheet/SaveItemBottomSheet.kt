/*
 * Shows a bottom sheet for picking one item from a list, with a check mark beside the current
 * choice, and reports that choice only when the user saves. SaveItemBottomSheet keeps the pending
 * choice in a remembered state seeded from selectItem and passes that state to
 * SaveItemBottomContent. A row click there writes the clicked item into the state, and save hands
 * the current state value to onSaveRequest.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.R
import ai.lorrenex.data.local.SaveItemIdInterface
import ai.lorrenex.data.local.SaveItemInterface
import ai.lorrenex.data.local.SaveItemNameInterface
import ai.lorrenex.ui.customui.StableFullBottomSheet
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension

/**
 * Places the rows below lastRef. The caller owns the selection; this function only reads the state
 * for check marks and forwards row clicks to itemClickListener.
 */
@Composable
private fun ConstraintLayoutScope.SaveItemBottomContent(
    list: List<SaveItemInterface>,
    state: MutableState<SaveItemInterface>,
    lastRef: ConstrainedLayoutReference,
    itemClickListener: (SaveItemInterface) -> Unit
){
    val bottomRef = createRef()
    Column(
        modifier = Modifier.constrainAs(bottomRef){
            top.linkTo(lastRef.bottom)
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            // fillToConstraints stretches the column from lastRef's bottom to the parent's bottom,
            // which gives verticalScroll a bounded height to scroll within when the rows don't
            // fit.
            width = Dimension.fillToConstraints
            height = Dimension.fillToConstraints
        }.verticalScroll(rememberScrollState()).padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        list.forEach {
            Row(
                modifier = Modifier.fillMaxWidth().height(44.dp).clickable { itemClickListener.invoke(it) },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An item with SaveItemIdInterface gets a localized string from its resource id,
                // and one with SaveItemNameInterface supplies its text directly. Any other item
                // shows an empty title but can still be clicked.
                val title: String = when (it) {
                  is SaveItemIdInterface -> stringResource(id = it.itemNameId())
                  is SaveItemNameInterface -> it.itemName()
                  else -> ""
                }
                StableText(
                    text = title,  color = MaterialTheme.colorScheme.tertiary, maxLines = 1, fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis, softWrap = true, modifier = Modifier.wrapContentHeight().weight(1f))
                // Items are matched by itemValue, not by instance, so a different object with the
                // same value still gets the check mark. If several items share that value, they
                // all show it.
                if (state.value.itemValue() == it.itemValue()) {
                    Image(painter = painterResource(R.drawable.checked_blue_icon), contentDescription = null, Modifier.size(20.dp))
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SaveItemBottomSheet(
    title: String, data: List<SaveItemInterface>, selectItem: SaveItemInterface,
    sheetState: SheetState,
    onDismissRequest: () -> Unit, onSaveRequest: (SaveItemInterface) -> Unit
) {
    // remember has no key, so passing a new selectItem on recomposition does not reset the user's
    // pending click.
    val state = remember {
        mutableStateOf(selectItem)
    }
    // A row click only updates the local state. Dismissing the sheet never reports that choice;
    // only onSaveRequest receives it.
    StableFullBottomSheet(
        title = title, sheetState = sheetState, onDismissRequest = { onDismissRequest.invoke() },
        onSaveRequest = { onSaveRequest.invoke(state.value) },
        content = { lastRef ->
            SaveItemBottomContent(data, state, lastRef) { item ->
                state.value = item
            }
        }
    )
}
