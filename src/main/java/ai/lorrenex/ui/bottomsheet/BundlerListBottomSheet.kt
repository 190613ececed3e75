/*
 * Shows a bottom sheet that lists either bundler or RPC endpoints for the current blockchain,
 * depending on the view model's url type, and lets the user pick one. The outer composable keeps
 * the pending choices in remembered state, seeded from the chain's current values, and passes them
 * to the list content. The list content writes to that state when a row is clicked. Saving reads
 * whichever choice matches the current type and hands it to the caller. Each row shows a name, a
 * ping status dot and text taken from the view model, and a check mark when its url matches the
 * pending choice.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.R
import ai.lorrenex.data.dbtable.Bundler
import ai.lorrenex.data.dbtable.Rpc
import ai.lorrenex.data.local.BlockChainUrlType
import ai.lorrenex.ui.customui.StableFullBottomSheet
import ai.lorrenex.ui.customui.StableListDividingLine
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.BlockChainDetailViewModel

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel

import unnamed.ColorPalette

@Composable
fun BundlerListBottomSheet(sheetState: SheetState, onDismissRequest: () -> Unit, onCustomClick: () -> Unit, onSaveRequest: (urlState: Any) -> Unit) {
    val context = LocalContext.current
    // The composable must be hosted by a ComponentActivity, because this cast is what lets the
    // view model be scoped to that activity.
    val activity = LocalContext.current as ComponentActivity
    // Scoping the view model to the activity makes this sheet read the same instance as other
    // composables of that activity, so urlTypeState and the chain reflect their state.
    val model = viewModel<BlockChainDetailViewModel>(viewModelStoreOwner = activity)

    // Without remember keys, this pending choice is seeded only once per composition, so clicks
    // change only this state until save and later changes to the chain do not reset it.
    val selectBundler = remember {
        mutableStateOf(model.getBlockChain().theSelectedBundler)
    }
    val selectRpc = remember {
        mutableStateOf(model.getBlockChain().rpcUrl)
    }

    // The url type selects the title resource; the same when over BUNDLER and RPC is repeated for
    // the save value, the list data and the custom label.
    val titleStringID = when (model.urlTypeState.value) {
        BlockChainUrlType.BUNDLER -> {
            R.string.bundler
        }

        BlockChainUrlType.RPC -> {
            R.string.rpc
        }
    }

    // The content lambda gets a ConstraintLayoutScope receiver and a layout reference, which
    // BundlerListContent uses to anchor the list below it.
    StableFullBottomSheet(
        title = stringResource(titleStringID),
        sheetState = sheetState,
        onDismissRequest = onDismissRequest,
        onSaveRequest = {
            val urlState: Any = when (model.urlTypeState.value) {
                // For the bundler type, save reports the whole Bundler object, while for RPC it
                // reports only the url String, which is why the callback takes Any and the caller
                // must cast by type.
                BlockChainUrlType.BUNDLER -> {
                    selectBundler.value
                }

                BlockChainUrlType.RPC -> {
                    selectRpc.value
                }
            }
            onSaveRequest(urlState)
        },
        content = {
            BundlerListContent(this, it, onCustomClick, selectBundler, selectRpc, model)
        },
    )
}

@Composable
private fun BundlerListContent(
    scope: ConstraintLayoutScope, reference: ConstrainedLayoutReference, onCustomClick: () -> Unit,
    selectBundler: MutableState<Bundler>,
    selectRpc: MutableState<String>,
    model: BlockChainDetailViewModel,

    ) {
    // The list comes from a different view model getter per type, so each item is tested with
    // is-checks below rather than assumed to be one type.
    val data = when (model.urlTypeState.value) {
        BlockChainUrlType.BUNDLER -> {
            model.getBundlers()
        }

        BlockChainUrlType.RPC -> {
            model.getRpcs()
        }
    }

    // Linking the top to the given reference and the bottom to the parent, with fillToConstraints,
    // makes the column take the remaining height. The verticalScroll added after it then scrolls
    // inside that space.
    val box = scope.createRef()
    val boxModifier = with(scope) {
        Modifier.constrainAs(box) {
            top.linkTo(reference.bottom)
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            height = Dimension.fillToConstraints
            width = Dimension.fillToConstraints
        }
    }.verticalScroll(rememberScrollState())
    Column(
        modifier = boxModifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // A null or empty list renders nothing, including the custom entry, because that entry is
        // emitted inside the loop after the last row.
        if (!data.isNullOrEmpty()) {
            for ((index, item) in data.withIndex()) {

                val isBundler = item is Bundler

                // The url drives both the ping lookup and the selection check, and any item that
                // is neither Bundler nor Rpc gets an empty url.
                val itemUrl = if (item is Bundler) {
                    item.url
                } else if (item is Rpc) {
                    item.url
                } else {
                    ""
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .padding(horizontal = 12.dp)
                        .clickable {
                            // A click only updates the pending state, storing the full Bundler
                            // object for bundlers but just the url for RPCs, and nothing leaves
                            // the sheet until save.
                            if (item is Bundler) {
                                selectBundler.value = item
                            } else if (item is Rpc) {
                                selectRpc.value = item.url
                            }
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier
                            .wrapContentHeight()
                            .weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        val title = if (item is Bundler) {
                            // Blank names fall back to a 1-based position, so the third item
                            // (index 2) with no name shows "Acme 3".
                            item.name.ifBlank { "Acme ${index + 1}" }
                        } else if (item is Rpc) {
                            item.name.ifBlank { "Acme ${index + 1}" }
                        } else {
                            ""
                        }

                        StableText(
                            text = title,
                            color = MaterialTheme.colorScheme.tertiary,
                            modifier = Modifier.padding(bottom = 2.dp),
                            fontSize = 16.sp,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = true,
                            maxLines = 1
                        )
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Status dot and text from the ping result of this url
                            val ping = model.getPingResult(itemUrl)
                            // A null or blank ping hides the dot with a transparent color, the
                            // model's unavailable value turns it peach, and any other result turns
                            // it mint.
                            val pingColor =
                                if (ping.isNullOrBlank()) Color.Transparent else if (ping == model.unavailable) ColorPalette.peach else ColorPalette.mint
                            // Only the unavailable value is replaced by a localized string; other
                            // ping text is shown as is, and null becomes empty text below.
                            val pingText = if (ping == model.unavailable) stringResource(R.string.unavailable) else ping
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .background(pingColor, RoundedCornerShape(4.dp))
                            )
                            StableText(
                                text = pingText ?: "",
                                color = pingColor,
                                modifier = Modifier
                                    .padding(start = 8.dp)
                                    .weight(1f),
                                fontSize = 14.sp,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = true,
                                maxLines = 1
                            )
                        }
                    }
                    // Bundlers are compared by url rather than by object, so any Bundler whose url
                    // equals the pending one shows the check mark.
                    val isSelected = if (isBundler) {
                        itemUrl == selectBundler.value.url
                    } else if (item is Rpc) {
                        itemUrl == selectRpc.value
                    } else {
                        false
                    }

                    if (isSelected) {
                        Image(
                            painter = painterResource(id = R.drawable.checked_blue_icon), contentDescription = null, modifier = Modifier.size(20.dp)
                        )
                    }
                }
                // The divider and custom entry are added once, after the row at the last index, so
                // they follow the final item.
                if (index == data.size - 1) {
                    StableListDividingLine()
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(start = 12.dp, top = 12.dp, bottom = 12.dp)
                            .clickable {
                                // The custom entry only calls out to the caller and leaves the
                                // pending choice unchanged.
                                onCustomClick()
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The custom label follows the same url type as the list, so it names
                        // either a custom bundler or a custom RPC.
                        val customRes = when (model.urlTypeState.value) {
                            BlockChainUrlType.BUNDLER -> {
                                R.string.custom_bundler
                            }

                            BlockChainUrlType.RPC -> {
                                R.string.custom_rpc
                            }
                        }
                        StableText(
                            text = stringResource(customRes),
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 16.sp
                        )
                    }
                }
            }
        }
    }
}
