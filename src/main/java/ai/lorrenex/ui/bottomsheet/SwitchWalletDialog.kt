/*
 * Renders a bottom sheet that lets the user pick which wallet to switch to. The sheet first lists
 * contract entries grouped by contract type, then an optional list of corporate entries. Both
 * kinds of row share two remembered states: the selected AAConstantData and the selected corporate
 * name. A tap updates both states, wraps the choice in a SelectWallet and passes it to
 * selectClick. A row shows a check mark when the shared states match it.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.R
import ai.lorrenex.data.blockchain.StableKeystore.CorporateData
import ai.lorrenex.data.local.SelectWallet
import ai.lorrenex.ui.customui.StableFullBottomSheet
import ai.lorrenex.ui.customui.StableText
import android.wallet.aalibrary.AAConstantData
import android.wallet.aalibrary.ContractType
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension

/**
 * Draws one tappable contract row with its contract type text and a version icon. It adds a check
 * mark on the right when this entry equals the shared selection.
 */
@Composable
private fun AAConstantDataItem(
    aAConstantData: AAConstantData,
    selectDataState: MutableState<AAConstantData>,
    selectClick: (SelectWallet) -> Unit,
    selectCorporateName: MutableState<String>
) {
    // The row is 48dp tall. Because padding comes before clickable and background, the 12dp side
    // insets and 4dp bottom gap are neither tappable nor tinted.
    val modifier = Modifier
        .fillMaxWidth()
        .height(48.dp)
        .padding(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 4.dp)
        .clickable {
            selectDataState.value = aAConstantData
            // Clearing the corporate name removes the check from every CorporateItem, since those
            // rows compare their name against this value.
            selectCorporateName.value = ""
            val selectWallet = SelectWallet()
            // This reads the state that was just assigned, so it wraps the same object as
            // aAConstantData.
            selectWallet.setPrivateWallet(selectDataState.value)
            // The callback gets a new SelectWallet on every tap, including a tap on the row that
            // is already selected.
            selectClick(selectWallet)
        }
        .background(
            color = MaterialTheme.colorScheme.secondary,
            shape = MaterialTheme.shapes.medium
        )
    ConstraintLayout(modifier = modifier) {
        // The contract text is pinned to the left edge and centred vertically. The icon is placed
        // directly after the text's end.
        val (contractTypeRef, contractImageRef) = createRefs()
        //region contractTypeRef
        val modifier1 = Modifier
            .wrapContentWidth()
            .padding(start = 12.dp, top = 0.dp, end = 4.dp, bottom = 0.dp)
            .constrainAs(contractTypeRef) {
                start.linkTo(parent.start)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            }
        StableText(
            modifier = modifier1,
            text = aAConstantData.contractType,
            style = TextStyle(color = Color.Black, fontSize = 14.sp)
        )
        //endregion

        //region contractImageRef
        val modify2 = Modifier
            .size(20.dp)
            .constrainAs(contractImageRef) {
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                start.linkTo(contractTypeRef.end)
            }
        // Version "1" and "2" pick their own icons. Any other version string, including an empty
        // one, falls back to the v1 icon.
        val image = painterResource(
            id = when (aAConstantData.version) {
                "1" -> R.drawable.contract_v1_icon
                "2" -> R.drawable.contract_v2_icon
                else -> R.drawable.contract_v1_icon
            }
        )
        Image(
            painter = image,
            contentDescription = null,
            modifier = modify2,
        )
        //endregion

        if (selectDataState.value == aAConstantData) {
            // The reference is created only when the check is drawn, so unselected rows carry no
            // extra layout child.
            val (checkRef) = createRefs()
            val imageCheck = painterResource(id = R.drawable.checked_blue_icon)
            val modifier3 = Modifier
                .padding(0.dp, 0.dp, 8.dp, 0.dp)
                .constrainAs(checkRef) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                }
            Icon(
                painter = imageCheck,
                contentDescription = null,
                modifier = modifier3,
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}

/**
 * Draws one tappable corporate row showing only the corporate name, with a check mark when that
 * name is the selected one.
 */
@Composable
private fun CorporateItem(
    corporateData: CorporateData,
    selectDataState: MutableState<AAConstantData>,
    selectCorporateName: MutableState<String>,
    selectClick: (SelectWallet) -> Unit
) {
    // Every corporate row selects the same AAConstantData.V3 constant. The corporate name, not the
    // contract data, is what tells these rows apart.
    val corporateAAConstantData = AAConstantData.V3
    val modifier = Modifier
        .fillMaxWidth()
        .height(48.dp)
        .padding(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 4.dp)
        .clickable {
            // Setting the shared data to V3 also affects contract rows: a contract row equal to V3
            // would show its check alongside this one.
            selectDataState.value = corporateAAConstantData
            selectCorporateName.value = corporateData.corporateName
            val selectWallet = SelectWallet()
            // Unlike a contract row, the wallet is built from both the corporate record and the V3
            // constant.
            selectWallet.setCorporateWallet(corporateData, corporateAAConstantData)
            selectClick(selectWallet)
        }
        .background(
            color = MaterialTheme.colorScheme.secondary,
            shape = MaterialTheme.shapes.medium
        )
    ConstraintLayout(modifier = modifier) {
        val (contractTypeRef) = createRefs()
        //region contractTypeRef
        val modifier1 = Modifier
            .wrapContentWidth()
            .padding(start = 12.dp, top = 0.dp, end = 4.dp, bottom = 0.dp)
            .constrainAs(contractTypeRef) {
                start.linkTo(parent.start)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            }
        StableText(
            modifier = modifier1,
            text = corporateData.corporateName,
            style = TextStyle(color = Color.Black, fontSize = 14.sp)
        )
        //endregion

        if (corporateData.corporateName == selectCorporateName.value) {
            val (checkRef) = createRefs()
            val imageCheck = painterResource(id = R.drawable.checked_blue_icon)
            val modifier3 = Modifier
                .padding(0.dp, 0.dp, 8.dp, 0.dp)
                .constrainAs(checkRef) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                }
            Icon(
                painter = imageCheck,
                contentDescription = null,
                modifier = modifier3,
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}

/**
 * Public entry point that forwards dismiss and save to a full-height bottom sheet titled with the
 * switch-wallet string. Rows report taps through selectClick and do not close the sheet
 * themselves. corporateDataList defaults to null, which hides the corporate section.
 */
@Composable
fun SwitchWalletDialog(
    mAAConstantDataMap: Map<ContractType, List<AAConstantData>>,
    corporateDataList: List<CorporateData>? = null,
    selectedData: AAConstantData,
    corporateName: String,
    switchSheetState: SheetState,
    onDismissRequest: () -> Unit,
    selectClick: (SelectWallet) -> Unit,
    onSaveRequest: () -> Unit
) {
    StableFullBottomSheet(
        title = stringResource(R.string.switch_wallet),
        sheetState = switchSheetState,
        onDismissRequest = { onDismissRequest() },
        onSaveRequest = { onSaveRequest() },
        content = { topLayout ->
            SwitchWalletDialogContent(
                topRef = topLayout,
                map = mAAConstantDataMap,
                list = corporateDataList,
                data = selectedData,
                s = corporateName,
                selectClick = selectClick
            )
        }
    )
}

/**
 * Runs inside the sheet's ConstraintLayout scope so it can constrain its column against the
 * sheet's top reference and parent.
 */
@Composable
private fun ConstraintLayoutScope.SwitchWalletDialogContent(
    topRef: ConstrainedLayoutReference,
    map: Map<ContractType, List<AAConstantData>>,
    list: List<CorporateData>? = null,
    data: AAConstantData,
    s: String,
    selectClick: (SelectWallet) -> Unit,
) {
    // Selection state shared by every item in the sheet
    val mSelectData = remember {
        mutableStateOf<AAConstantData>(data)
    }
    val mSelectCorporateName = remember {
        mutableStateOf(s)
    }

    //region contentLayoutConstrainRef
    val modifier = Modifier
        .fillMaxSize()
        .verticalScroll(state = rememberScrollState())
        .background(color = MaterialTheme.colorScheme.background)
    val (contentLayoutConstrainRef) = createRefs()
    // Top is linked to the header's bottom and bottom to the parent. fillToConstraints makes the
    // column take exactly the space between them, and the verticalScroll applied earlier lets
    // longer lists scroll inside that space.
    val contentLayoutConstrainModifier =
        modifier.constrainAs(contentLayoutConstrainRef) {
            top.linkTo(topRef.bottom)
            bottom.linkTo(parent.bottom)
            height = Dimension.fillToConstraints
        }
    Column(
        modifier = contentLayoutConstrainModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Map iteration order decides the order of the sections. Each key produces a header
        // followed by a column of its entries, and an empty list still shows its header.
        for ((key, value) in map){
            val modifier1 = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp)
            Row(
                modifier = modifier1,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                StableText(
                    text = stringResource(
                        when (key) {
                            // V1Private and V2Corporate get their own labels. Every other contract
                            // type is labelled as a private wallet.
                            ContractType.V1Private -> R.string.private_wallet
                            ContractType.V2Corporate -> R.string.corporate_wallet
                            else -> R.string.private_wallet
                        }
                    ),
                    style = TextStyle(
                        color = MaterialTheme.colorScheme.onSecondary,
                        fontSize = 14.sp
                    )
                )
            }
            var modifier2 = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
            Column(
                modifier = modifier2,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                for (aAConstantData in value) {
                    AAConstantDataItem(
                        aAConstantData = aAConstantData,
                        selectDataState = mSelectData,
                        selectClick = selectClick,
                        selectCorporateName = mSelectCorporateName
                    )
                }
            }
        }

        // The corporate header and its rows are only emitted when the list is present and has at
        // least one element.
        if (list != null && list.isNotEmpty()) {
            val modifier1 = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp)
            Row(
                modifier = modifier1,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                StableText(
                    text = stringResource(R.string.corporate_wallet),
                    style = TextStyle(
                        color = MaterialTheme.colorScheme.onSecondary,
                        fontSize = 14.sp
                    )
                )
            }

            // Each corporate entry is wrapped in its own full-width column, whereas contract
            // entries share one column per type.
            for (corporateData in list) {
                var modifier2 = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                Column(
                    modifier = modifier2,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    CorporateItem(
                        corporateData = corporateData,
                        selectDataState = mSelectData,
                        selectCorporateName = mSelectCorporateName,
                        selectClick = selectClick
                    )
                }
            }
        }
    }
    //endregion
}
