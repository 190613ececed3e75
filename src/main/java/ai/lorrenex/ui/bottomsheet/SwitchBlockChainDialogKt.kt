/*
 * Shows a bottom sheet where the user searches the known blockchains and picks one.
 * SwitchBlockChainDialog wraps the sheet and passes the sheet's header reference to
 * SwitchBlockChainDialogContent. That content keeps the query text, the filtered list and the
 * current selection in remembered state, and it places a search bar above a lazy list. Each typed
 * change refilters the list. BlockChainItem draws one row, writes a tapped chain into the shared
 * selection state and then reports it through selectChainClick.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.R
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.ui.customui.StableFullBottomSheet
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.MainViewModel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel

import coil.compose.AsyncImage

/**
 * Hides the sheet in MainViewModel before calling the caller's onDismissRequest, so the caller
 * runs after the visibility flag is already false.
 */
@Composable
fun SwitchBlockChainDialog(
    mViewModel: MainViewModel = viewModel(),
    blockChainList: List<BlockChainTable>,
    selectedChain: BlockChainTable,
    switchSheetState: SheetState,
    onDismissRequest: () -> Unit,
    selectChainClick: (BlockChainTable) -> Unit
) {
    // The content lambda receives the sheet header's layout reference, which the content uses to
    // place itself below the title.
    StableFullBottomSheet(
        title = stringResource(R.string.switch_blockchain),
        sheetState = switchSheetState,
        onDismissRequest = {
            mViewModel.setSwitchChainSheetVisible(false)
            onDismissRequest()
        }
    ) { topLayout ->
        SwitchBlockChainDialogContent(
            topLayout,
            blockChainList,
            selectedChain,
            selectChainClick
        )
    }
}

/**
 * Needs to run inside a ConstraintLayoutScope because it constrains itself against the header
 * reference that the sheet passes in.
 */
@Composable
fun ConstraintLayoutScope.SwitchBlockChainDialogContent(
    constrainedLayoutReference: ConstrainedLayoutReference,
    blockChainList: List<BlockChainTable>,
    selectedChain: BlockChainTable,
    selectChainClick: (BlockChainTable) -> Unit
) {
    // Starts empty, so the first composition shows the unfiltered list that was passed in.
    val query = remember {
        mutableStateOf(TextFieldValue(text = ""))
    }

    // Holds the rows that are currently shown. Only queryChain writes to it after it is first set,
    // and that happens on each query change or on Done.
    val queryBlockChainList = remember {
        mutableStateOf(blockChainList)
    }

    // Can be null when no software keyboard controller is available, which is why the Done handler
    // uses a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keeps the chains that have a keyword containing the query, ignoring case
    val queryChain = {
        val filterList = blockChainList.filter { table ->
            var isFilter = false
            // Stops calling contains once one keyword has matched. For example, with keywords
            // ["Ethereum", "ETH"] and the query "eth", the first keyword already matches. A chain
            // with no keywords never matches, even when the query is empty.
            table.keywords.forEach { item ->
                if (!isFilter) {
                    // An empty query matches any keyword, because every string contains the empty
                    // string.
                    isFilter = item.contains(query.value.text, true)
                }
            }
            // True when at least one keyword matched, and the filter keeps the chain only in that
            // case.
            isFilter
        }.toList()
        queryBlockChainList.value = filterList
    }

    // Shared with every row so that tapping one row moves the check mark without a round trip
    // through the caller.
    val selectChain = remember {
        mutableStateOf(selectedChain)
    }

    // Fills the space from the bottom of the sheet header down to the bottom of the parent.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .constrainAs(createRef()) {
                top.linkTo(constrainedLayoutReference.bottom)
                bottom.linkTo(parent.bottom)
                height = Dimension.fillToConstraints
            },
    )
    {
        // The search bar is pinned to the top of the content and spans its full width. The list
        // below is anchored to the bottom of this bar.
        val searchBar = createRef()
        Surface(
            modifier = Modifier
                .constrainAs(searchBar) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 12.dp),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.secondary,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            )
            {
                Icon(
                    modifier = Modifier.padding(end = 8.dp),
                    painter = painterResource(id = R.drawable.main_search_icon),
                    contentDescription = null
                )
                // Each edit stores the new text before it filters, because queryChain reads
                // query.value.
                BasicTextField(
                    value = query.value,
                    onValueChange = {
                        query.value = it
                        queryChain()
                    },
                    modifier = Modifier.weight(1f),
                    textStyle = TextStyle(Color.Black, fontSize = 18.sp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = {
                        queryChain()
                        keyboardController?.hide()
                    }),
                    singleLine = true
                )

            }
        }
        // The list's height is set by its constraints: it starts 12 dp below the search bar and
        // ends at the bottom of the parent.
        val listLayout = createRef()
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(listLayout) {
                    top.linkTo(searchBar.bottom, margin = 12.dp)
                    bottom.linkTo(parent.bottom)
                    height = Dimension.fillToConstraints
                },
        )
        {
            // The rows have no stable keys, so they are matched to items by position when the
            // filtered list changes.
            items(queryBlockChainList.value) { table ->
                BlockChainItem(
                    table = table,
                    selectChain = selectChain,
                    selectChainClick = selectChainClick
                )
            }
        }

    }
}

/**
 * Draws one chain row. The check mark reflects the shared selection state rather than a value
 * passed in for each row.
 */
@Composable
fun BlockChainItem(
    table: BlockChainTable,
    selectChain: MutableState<BlockChainTable>,
    selectChainClick: (BlockChainTable) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .padding(horizontal = 12.dp)
            .clickable {
                // Updates the local selection first, so the check mark moves even though the
                // caller only receives the chain afterwards.
                selectChain.value = table
                selectChainClick(selectChain.value)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Shows the chain's bundled icon, looked up from chain_type, while the remote logo is
        // loading and again if it fails to load.
        AsyncImage(
            model = table.logo,
            contentDescription = null,
            modifier = Modifier
                .size(28.dp),
            placeholder = painterResource(id = getWalletManager().getIconForChainType(table.chain_type).chainLogo),
            error = painterResource(id = getWalletManager().getIconForChainType(table.chain_type).chainLogo),
        )

        StableText(
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp),
            text = table.name,
            style = TextStyle(
                MaterialTheme.colorScheme.tertiary,
                fontSize = 18.sp
            )
        )

        // The row is treated as selected when its chainFlag equals the selected chain's chainFlag,
        // so the two entries do not have to be the same object.
        if (selectChain.value.chainFlag == table.chainFlag) {
            Icon(
                modifier = Modifier
                    .padding(end = 8.dp)
                    .align(Alignment.CenterVertically),
                painter = painterResource(R.drawable.checked_blue_icon),
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}
