/*
 * Shows and edits the settings of one blockchain entry. onViewModelReady puts the BlockChainTable
 * from the intent into blockChainState, which both the title and the content read, and
 * onActivityReady loads optional points details. The composable builds rows for the enable switch,
 * fee token, bundler and RPC, each only when the chain has the data behind it. It opens a bundler
 * sheet while loadingState is true and a fee-token sheet while isUpdating is true. A result for
 * request code 102 from another screen replaces the chain through setBlockChainTable.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.dbtable.FixedTokenDTO
import ai.lorrenex.data.local.BlockChainUrlType
import ai.lorrenex.data.local.SaveItemInterface
import ai.lorrenex.data.local.SaveItemNameInterface
import ai.lorrenex.data.local.stableitem.StableItemData
import ai.lorrenex.ui.bottomsheet.BundlerListBottomSheet
import ai.lorrenex.ui.bottomsheet.SaveItemBottomSheet
import ai.lorrenex.ui.customui.StableActivityItem
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.BlockChainDetailViewModel
import android.app.Activity
import android.content.Intent
import android.wallet.aalibrary.AAConstantData
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import unnamed.ColorPalette
import unnamed.MessageUtils

class BlockChainDetailActivity : BaseTopBarLockActivity<BlockChainDetailViewModel>(BlockChainDetailViewModel::class.java) {

    @Composable
    override fun activityTitle(): String {
        // Needs the chain that onViewModelReady loaded. If the extra was missing, the !! throws
        // when the title is composed.
        val blockChainTable = viewModel.blockChainState.value!!

        return blockChainTable.name
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // A missing bundle or parcel leaves the state null, and the content then draws no rows.
        viewModel.blockChainState.value = intent.getBundleExtra("BUNDLER_BLOCK_CHAIN")?.getParcelable<BlockChainTable>("BLOCK_CHAIN")

    }

    override fun onActivityReady() {
        // Stays null when the extra is absent, and the points fee token is then never offered
        // below.
        viewModel.pointsRes = intent.getBundleExtra("BUNDLE_WALLET_POINTS_DETAIL")?.getParcelable<PointsRes>("WALLET_POINTS_DETAIL")
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request 102 is handled. Null data or a missing chain parcel
        // leaves the current chain unchanged.
        if ( requestCode == 102 && resultCode == Activity.RESULT_OK) {
            data?.let {
                val blockChainTable : BlockChainTable? = it.getBundleExtra("BUNDLER_BLOCK_CHAIN")?.getParcelable("BLOCK_CHAIN")
                blockChainTable?.let { viewModel.setBlockChainTable(it) }
            }
        }
    }

    @Composable
    override fun contentView(mViewModel: BlockChainDetailViewModel) {
        BlockChainBundlerContent()
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BlockChainBundlerContent() {
    val viewModel:BlockChainDetailViewModel = viewModel()
    val activity = LocalContext.current as Activity
    val loadingState = viewModel.loadingState.collectAsState()
    // Passing true skips the partially expanded state, so both sheets open fully.
    val sheetState = rememberModalBottomSheetState(true)
    val selectSheetState = rememberModalBottomSheetState(true)
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Read once from the table when first composed. After that, only the changeChainEnable
    // callback flips it, and later changes to the table do not reset it.
    val enableChain = remember{ mutableStateOf(viewModel.getBlockChain().enable == 1) }
    var selectItemName by remember { mutableStateOf("")}
    // Switching off the chain that is currently selected is refused with a message. For any other
    // chain, the value before the flip is passed to the view model, and the local flag flips only
    // when its callback runs. The !! throws if no current chain is set.
    val changeChainEnable = {
        if(viewModel.getBlockChain().chainFlag != StableConfig.currentBlockChain!!.chainFlag){
            viewModel.changeChainEnable(enableChain.value) {
                enableChain.value = !enableChain.value
            }
        }else{
            MessageUtils.showMessage(activity.getString(R.string.the_current_chain_is_not_allowed_to_close))
        }
    }
    Column(modifier = Modifier.verticalScroll(scrollState)) {
        // Nothing is listed until the chain state has been loaded.
        if(viewModel.blockChainState.value != null) {
            val itemData = mutableListOf<StableItemData>(
                StableItemData(itemName = stringResource(R.string.enable_chain), itemHint = "${viewModel.getBlockChain().enable}"){
                    changeChainEnable()
                }
            )
            if(viewModel.getBlockChain().theFeeToken != null) {
                // Shown only when the chain has a fee token. A tap stores the row's name as the
                // sheet title and sets isUpdating, which opens the fee-token sheet further down.
                itemData.add(StableItemData(itemName = stringResource(R.string.fee_token), itemHint = viewModel.getBlockChain().theFeeToken!!.itemName()) {
                    selectItemName = it.returnItemName()
                    scope.launch {
                        viewModel.isUpdating = true
                    }
                })
            }
            // The bundler and RPC rows appear only when their lists are non-empty, and both open
            // the chooser through selectUrlType.
            if(viewModel.getBundlers().isNotEmpty()){
                itemData.add(
                    StableItemData(
                    itemName = stringResource(R.string.bundler),
                    itemHint = viewModel.getBlockChain().theSelectedBundler.name
                ) { viewModel.selectUrlType(BlockChainUrlType.BUNDLER) })
            }
            if(viewModel.getRpcs().isNotEmpty()){
                itemData.add(
                    StableItemData(
                    itemName = stringResource(R.string.rpc),
                    itemHint = viewModel.getRpcName(viewModel.getBlockChain().rpcUrl)
                ) { viewModel.selectUrlType(BlockChainUrlType.RPC) })
            }
            for (item in itemData) {
                // Rows are told apart by their localized name. The enable row gets a switch, and
                // every other row is drawn as a standard item.
                if (item.itemName == stringResource(R.string.enable_chain)) {
                    Row(
                        modifier = Modifier
                            .padding(start = 12.dp, end = 12.dp)
                            .fillMaxWidth()
                            .height(44.dp)
                            .clickable {

                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 文本内容
                        StableText(
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = 12.dp),
                            text = item.itemName,
                            fontSize = 16.sp,
                            color = MaterialTheme.colorScheme.tertiary,
                        )

                        Switch(
                            checked = item.itemHint == "1",
                            onCheckedChange = {
                                changeChainEnable()
                            },
                            modifier = Modifier
                                .padding(end = 12.dp),
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = Color.White,
                                uncheckedThumbColor = ColorPalette.scrim,
                                uncheckedTrackColor = Color.White
                            ),
                            thumbContent = if(enableChain.value) {
                                null
                            } else {
                                {
                                    Icon(
                                        imageVector = Icons.Default.Clear,
                                        contentDescription = stringResource(id = R.string.empty),
                                        tint = ColorPalette.scrim
                                    )
                                }
                            }
                        )
                    }
                }else{
                    StableActivityItem(stableItemData = item)
                }
            }
        }
    }
    // The bundler sheet stays up while loadingState is true, and dismissing it sets loading back
    // to false. Choosing a bundler hands the sheet state and scope to changeRpcUrl.
    if(loadingState.value) {
        BundlerListBottomSheet( sheetState = sheetState, onDismissRequest = { viewModel.setLoading(false) }, onCustomClick = {
            scope.launch {
                viewModel.launchCustomBundler(activity)
            }
        }) { bundler ->
            scope.launch {
                viewModel.changeRpcUrl(state = sheetState, o = bundler, scope = scope)
            }
        }
    }
    // Rebuilt on every composition from the chain's fee tokens, plus the points token when the
    // conditions below hold.
    val feeTokens = mutableListOf<FixedTokenDTO>()
    viewModel.getBlockChain().fee_tokens?.let { feeTokens.addAll(it) }
    // The points token is offered when the current chain accepts points as payment
    if(!AAConstantData.isV1Version(StableConfig.keystore.version) && viewModel.pointsRes != null){
        StableConfig.currentBlockChain?.let { item ->
            if(viewModel.pointsRes!!.payChainIds?.firstOrNull { it == item.chain_id } != null){
                feeTokens.add(FixedTokenDTO.ptsToken())
            }
        }
    }
    // The fee-token sheet is possible only when the chain has a fee token, matching the fee row
    // above.
    viewModel.getBlockChain().theFeeToken?.let {
        // With no fee token list on the chain, a placeholder item is preselected instead of the
        // current token, even though the points token may still be offered.
        val selectableItem = if (viewModel.getBlockChain().fee_tokens.isNullOrEmpty()) {
            object: SaveItemNameInterface {
                override fun itemName(): String {
                    return ""
                }

                override fun itemValue(): Any {
                    return ""
                }
            }
        }else {
            viewModel.getBlockChain().theFeeToken!!
        } as SaveItemInterface
        // The sheet shows while isUpdating is true, and dismissing it clears the flag. Saving
        // passes the chosen item and the scope to changeFeeToken.
        if (viewModel.isUpdating) {
            SaveItemBottomSheet(title = selectItemName, data = feeTokens, selectItem = selectableItem, sheetState = selectSheetState, onDismissRequest = { viewModel.isUpdating = false }, onSaveRequest = { item ->
                scope.launch {
                    viewModel.changeFeeToken(item, scope)
                }
            })
        }
    }
}
