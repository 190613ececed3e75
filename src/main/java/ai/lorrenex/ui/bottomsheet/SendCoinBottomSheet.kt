/*
 * Shows a full-screen bottom sheet for sending a token: recipient address, amount with its fiat
 * value, a fee-token picker and a slow/standard/fast gas choice, then passes the entries to
 * SendCoinViewModel.submitTransfer. SendCoinBottomSheet gets both view models from the hosting
 * activity's store, wires the sheet callbacks and shows a hint dialog while showTokenMismatch is
 * set. SendBottomSheetContent reads the token, fee token and balance from AssetDetailViewModel,
 * and gas prices, wallet points and the busy flag from SendCoinViewModel. The chosen gas value
 * reaches the view model through setGasValue during composition. The shared submitting flow,
 * written while the fee options are drawn, decides whether Next is enabled.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.R
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.dbtable.FixedTokenDTO
import ai.lorrenex.data.local.GasPriceItem
import ai.lorrenex.ui.activity.ScanActivity
import ai.lorrenex.ui.customui.ButtonMaxWidth
import ai.lorrenex.ui.customui.StableFullModalBottomSheet
import ai.lorrenex.ui.customui.StableTextField
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.dialog.CheckDemoAccountDialog
import ai.lorrenex.ui.customui.dialog.HintTextDialog
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import ai.lorrenex.ui.viewmodel.SendCoinViewModel

import android.app.Activity
import android.wallet.aalibrary.AAConstantData

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.LocalTextStyle
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel

import coil.compose.AsyncImage

import java.math.BigDecimal
import java.math.BigInteger

import unnamed.BalanceFormatter
import unnamed.CurrencyConverter
import unnamed.DecimalFormatter
import unnamed.HighlightColor
import unnamed.HintColor
import unnamed.LinkColor
import unnamed.UnselectedColor
import unnamed.findViewModel

/**
 * Places a scrollable form below the sheet header reference and pins the Next button to the parent
 * bottom. The body re-runs on every recomposition, so the side effects written directly in it run
 * again each time they are reached: setGasValue, clearing displayAmount and the submitting
 * updates.
 */
@Composable
private fun ConstraintLayoutScope.SendBottomSheetContent(
    constrainedLayoutReference: ConstrainedLayoutReference,
    mActivity: Activity,
    sendCoinViewModel: SendCoinViewModel
) {
    // Requires findViewModel to return an AssetDetailViewModel for this activity. A null result
    // fails at the !! and another type fails at the cast.
    val mViewModel = findViewModel(mActivity)!! as AssetDetailViewModel
    val tokenTable = mViewModel.token
    val feeToken = mViewModel.feeToken
    // Uses remember, not rememberSaveable, so the typed address lasts across recompositions but is
    // lost if the activity is recreated.
    var inputAddress by remember {
        mutableStateOf(TextFieldValue(""))
    }
    // Keeps the State object itself as well as the delegate, so the Max handler can be given
    // inputValueState and write the amount field directly.
    val inputValueState = remember {
        mutableStateOf(TextFieldValue(""))
    }
    var inputValue by inputValueState
    // Take over an address handed in from outside (e.g. the scanner) once
    if (mViewModel.displayAmount.value.isNotBlank()) {
        // displayAmount is cleared right after it is copied, so the check fails on later
        // recompositions and the user's edits stay. Setting displayAmount to a non-blank value
        // again replaces whatever is in the address field.
        inputAddress = TextFieldValue(mViewModel.displayAmount.value)
        mViewModel.displayAmount.value = ""
    }
    // Built from the raw balance using the token's decimals and point fields. It fills the balance
    // label next to Max.
    val balance = BalanceFormatter.format(tokenTable.balance, tokenTable.decimals, tokenTable.point)
    // Width of one gas option as a plain dp float. It starts at 0, so the options have no width
    // until the first layout pass of the column below measures it.
    val feeRowChildWidth = remember {
        mutableFloatStateOf(0.0f)
    }
    val localDensity = LocalDensity.current

    val scrollState = rememberScrollState()
    // When a gas price bean has loaded, each tier gets its label, the cost from estimateGasCost as
    // gasValue, and the raw tier price in the third slot, which is read back as priceTime. The
    // list is rebuilt on every composition.
    val gasList = if (sendCoinViewModel.gasPriceState.value != null) {
        val gasPriceBean = sendCoinViewModel.gasPriceState.value!!
        listOf(
            GasPriceItem(
                stringResource(id = R.string.slow),
                sendCoinViewModel.estimateGasCost(gasPriceBean.low, mViewModel),
                gasPriceBean.low
            ),
            GasPriceItem(
                stringResource(id = R.string.standard),
                sendCoinViewModel.estimateGasCost(gasPriceBean.standard, mViewModel),
                gasPriceBean.standard
            ),
            GasPriceItem(
                stringResource(id = R.string.fast),
                sendCoinViewModel.estimateGasCost(gasPriceBean.fast, mViewModel),
                gasPriceBean.fast
            )
        )
    } else {
        // Placeholders have gasValue zero and priceTime null. If one is selected while not busy,
        // the zero branch below sets submitting, which keeps Next disabled until real prices
        // arrive.
        listOf(
            GasPriceItem(stringResource(id = R.string.slow), BigInteger.ZERO, null),
            GasPriceItem(stringResource(id = R.string.standard), BigInteger.ZERO, null),
            GasPriceItem(stringResource(id = R.string.fast), BigInteger.ZERO, null)
        )
    }
    val selectGas = remember { mutableStateOf(gasList[1]) }//默认选择标准的价格
    // gasList holds new items on each composition, so the remembered selection is matched by its
    // gasValue and priceTime. Example: the placeholder standard item (zero, null) is selected,
    // then prices load. No new item has that pair, so the selection falls back to the new standard
    // entry. The same happens after a refresh changes the stored values.
    if (gasList.find {
            it.gasValue == selectGas.value.gasValue &&
                it.priceTime == selectGas.value.priceTime
        } == null) {
        selectGas.value = gasList[1]
    }
    // Runs on every composition, so the view model also sees a selection changed by the fallback
    // above and not only by a click.
    sendCoinViewModel.setGasValue(selectGas.value.gasValue)

    Column(
        Modifier
            .verticalScroll(scrollState)
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .constrainAs(createRef()) {
                // The top follows the header and the bottom follows the parent, with
                // fillToConstraints, so the column takes the remaining height and scrolls inside
                // it. The Next button box, also anchored to the parent bottom and declared later,
                // is drawn over its lower part.
                top.linkTo(constrainedLayoutReference.bottom)
                bottom.linkTo(parent.bottom)
                height = Dimension.fillToConstraints
            }
            .onGloballyPositioned { coordinates ->
                // Split the row width evenly between at most three gas options
                val size = if (gasList.size < 3) {
                    gasList.size
                } else {
                    3
                }
                // Measured before the 12dp padding modifier, so the width includes that padding.
                // Example: a 360dp column gives 360 / 3 = 120dp, and taking 12dp off leaves 108dp
                // for each option.
                val childWidth = coordinates.size.toSize().width / size
                // Stored as a dp float so the gas rows can turn it back into dp with .dp. Writing
                // it triggers recomposition of the option widths after layout.
                feeRowChildWidth.floatValue = (with(localDensity) { childWidth.toDp() } - 12.dp).value
            }
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StableText(
            stringResource(id = R.string.received_address),
            Modifier.padding(bottom = 8.dp),
            MaterialTheme.colorScheme.tertiary,
            14.sp,
            textAlign = TextAlign.Start
        )
        // Two lines are allowed so long addresses stay visible. Nothing here checks the address;
        // Next only requires it to be non-blank.
        StableTextField(
            Modifier
                .fillMaxWidth()
                .height(56.dp)
                .wrapContentSize(Alignment.TopStart),
            stringResource(id = R.string.address_or_ens_name),
            inputAddress,
            {
                inputAddress = it
            },
            LocalTextStyle.current.copy(textAlign = TextAlign.Start),
            KeyboardOptions(imeAction = ImeAction.Next),
            singleLine = false,
            maxLines = 2,
            fontSize = 16.sp,
            textColor = Color.Black,
            contentPaddingValues = PaddingValues(12.dp, 4.dp)
        )
        ConstraintLayout(
            Modifier
                .padding(top = 16.dp)
                .wrapContentHeight()
                .fillMaxWidth()
        ) {
            // The amount label sits at the start and Max at the end. The balance label ends at
            // Max's start, with a thin divider between the two.
            val (amountRef, balanceRef, maxRef) = createRefs()
            StableText(
                stringResource(id = R.string.amount),
                Modifier.constrainAs(amountRef) {
                    start.linkTo(parent.start)
                    centerVerticallyTo(parent)
                },
                MaterialTheme.colorScheme.tertiary,
                14.sp,
                textAlign = TextAlign.Start
            )
            StableText(
                stringResource(id = R.string.max),
                Modifier
                    .padding(start = 8.dp, top = 8.dp, bottom = 8.dp)
                    .constrainAs(maxRef) {
                        end.linkTo(parent.end)
                        centerVerticallyTo(parent)
                    }
                    .clickable {
                        // SetDefaultInputValue receives the selected gas, both view models, the
                        // token and inputValueState. The function it returns is invoked at once on
                        // each click, which is how Max fills the amount field.
                        SetDefaultInputValue(sendCoinViewModel, tokenTable, selectGas, mViewModel, inputValueState)()
                    },
                MaterialTheme.colorScheme.onSecondary,
                14.sp,
                textAlign = TextAlign.Start
            )
            // A 0.5dp divider linked between the balance label's end and Max's start, so it stays
            // between them whatever the balance text length.
            Box(
                Modifier
                    .width(0.5.dp)
                    .height(16.dp)
                    .background(MaterialTheme.colorScheme.outline)
                    .constrainAs(createRef()) {
                        start.linkTo(balanceRef.end)
                        end.linkTo(maxRef.start)
                        centerVerticallyTo(parent)
                    }
            )
            // balance_s is a format string, and the formatted balance from above is inserted into
            // it.
            StableText(
                String.format(stringResource(id = R.string.balance_s), balance),
                Modifier
                    .padding(horizontal = 7.5.dp)
                    .constrainAs(balanceRef) {
                        end.linkTo(maxRef.start)
                        centerVerticallyTo(parent)
                    },
                MaterialTheme.colorScheme.onSecondary,
                14.sp,
                textAlign = TextAlign.End
            )
        }
        ConstraintLayout(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(MaterialTheme.colorScheme.secondary, RoundedCornerShape(12.dp))
        ) {
            val (inputRef, symbolRef) = createRefs()
            // All container and indicator colours are transparent, so the field blends into the
            // rounded secondary background of this row.
            val colors = TextFieldDefaults.colors(
                focusedTextColor = MaterialTheme.colorScheme.tertiary,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent
            )
            // Accepts an empty input or a plain decimal number
            val regex = Regex("^$|^[0-9]+(\\.[0-9]*)?$")
            StableTextField(
                Modifier
                    .height(60.dp)
                    .wrapContentSize(Alignment.TopStart)
                    .constrainAs(inputRef) {
                        start.linkTo(parent.start)
                        centerVerticallyTo(parent)
                    },
                "0",
                inputValue,
                {
                    // Edits that do not match are dropped and the field keeps its last value.
                    // Example: "12." and "0.5" are accepted, while ".5", "1,5" and "-1" are
                    // rejected.
                    if (regex.matches(it.text)) {
                        inputValue = it
                    }
                },
                LocalTextStyle.current.copy(textAlign = TextAlign.Justify),
                KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Done
                ),
                singleLine = true,
                maxLines = 1,
                fontSize = 32.sp,
                textColor = Color.Black,
                contentPaddingValues = PaddingValues(12.dp),
                inputColors = colors
            )
            // Width is clamped to 12–100dp with a one-line ellipsis, so long symbols cannot push
            // into the amount field.
            StableText(
                mViewModel.token.symbol,
                Modifier
                    .padding(end = 12.dp)
                    .widthIn(12.dp, 100.dp)
                    .constrainAs(symbolRef) {
                        end.linkTo(parent.end)
                        centerVerticallyTo(parent)
                    },
                Color.Black,
                18.sp,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The token image sits left of the symbol and is centred on the input field. While
            // loading, and on failure, it shows the wallet manager's active light icon.
            AsyncImage(
                model = mViewModel.token.img,
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .constrainAs(createRef()) {
                        end.linkTo(symbolRef.start)
                        top.linkTo(inputRef.top)
                        bottom.linkTo(inputRef.bottom)
                    },
                placeholder = painterResource(getWalletManager().activeIcon.lightIcon),
                error = painterResource(getWalletManager().activeIcon.lightIcon)
            )
        }
        // Fiat value of the typed amount: the token price is multiplied by the amount text, with a
        // blank field treated as "0.00". Example: typing "4" at a price of 2.5 gives a product of
        // 10 before formatCurrency formats it.
        val s = CurrencyConverter.formatCurrency(
            CurrencyConverter.multiply(
                tokenTable.price,
                if (inputValue.text.isBlank()) "0.00" else inputValue.text
            )
        )
        StableText(
            s,
            Modifier.padding(top = 8.dp, bottom = 24.dp),
            MaterialTheme.colorScheme.onSecondary,
            14.sp,
            textAlign = TextAlign.Start
        )
        // The fee row holds the fee label and fee-token picker on the left, weighted to take the
        // spare width, and an optional points link on the right.
        Row(
            Modifier
                .wrapContentHeight()
                .wrapContentWidth()
                .padding(bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                Modifier
                    .weight(1f)
                    .wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                StableText(
                    stringResource(id = R.string.fee),
                    Modifier.padding(end = 8.dp),
                    MaterialTheme.colorScheme.tertiary,
                    14.sp,
                    textAlign = TextAlign.Start
                )
                Box(
                    Modifier
                        .height(16.dp)
                        .width(0.5.dp)
                        .background(MaterialTheme.colorScheme.tertiary)
                )
                // One flag drives both the dropdown and whether the arrow icon points up or down.
                var expanded by remember { mutableStateOf(false) }
                val blockChainTable = StableConfig.currentChain
                // The picker and its arrow are only drawn when a current chain is set.
                if (blockChainTable != null) {
                    Box(Modifier.padding(start = 8.dp)) {
                        StableText(mViewModel.feeToken.symbol, Modifier.clickable {
                            expanded = true
                        }, MaterialTheme.colorScheme.tertiary, 14.sp)
                        val feeTokenList = ArrayList<FixedTokenDTO>()
                        // Requires the current chain's fee_tokens to be non-null; the !! fails
                        // otherwise. The list is rebuilt on each composition.
                        feeTokenList.addAll(blockChainTable.fee_tokens!!)
                        // Points can pay the fee when this chain accepts them
                        if (sendCoinViewModel.walletPoints.value != null &&
                            !AAConstantData.isV1Version(StableConfig.currentWallet.version) &&
                            sendCoinViewModel.walletPoints.value != null
                        ) {
                            // If payChainIds is null, or does not contain the current chain id, no
                            // points entry is added.
                            val payChainId = sendCoinViewModel.walletPoints.value!!.payChainIds
                                ?.find { it == blockChainTable.chain_id }
                            if (payChainId != null) {
                                feeTokenList.add(FixedTokenDTO.ptsToken())
                            }
                        }
                        // The 104dp height fits about three 32dp rows, with the 12dp horizontal
                        // padding inside the 128dp width.
                        DropdownMenu(
                            expanded = expanded,
                            onDismissRequest = { expanded = false },
                            modifier = Modifier
                                .width(128.dp)
                                .height(104.dp)
                                .background(MaterialTheme.colorScheme.background)
                        ) {
                            feeTokenList.forEachIndexed { _, dto ->
                                Row(
                                    modifier = Modifier
                                        .padding(horizontal = 12.dp)
                                        .height(32.dp)
                                        .clickable {
                                            // Hands the chosen entry and the asset view model to
                                            // selectFee, then closes the menu.
                                            sendCoinViewModel.selectFee(dto, mViewModel)
                                            expanded = false
                                        },
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    StableText(
                                        dto.symbol,
                                        Modifier
                                            .wrapContentHeight()
                                            .weight(1f),
                                        MaterialTheme.colorScheme.tertiary,
                                        14.sp,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                    // Both address and symbol must match the current fee token, so
                                    // entries that share an address but differ in symbol are told
                                    // apart.
                                    if (dto.address == mViewModel.feeToken.address &&
                                        dto.symbol == mViewModel.feeToken.symbol
                                    ) {
                                        Icon(
                                            painterResource(id = R.drawable.createpassword_checked_icon),
                                            null,
                                            Modifier.size(16.dp),
                                            tint = MaterialTheme.colorScheme.tertiary
                                        )
                                    }
                                }
                            }
                        }
                    }
                    Icon(
                        painterResource(id = if (expanded) R.drawable.upward_icon else R.drawable.dowmward_icon),
                        null,
                        Modifier.size(12.dp),
                        tint = MaterialTheme.colorScheme.tertiary
                    )
                }
            }
            // The earn-points link needs only wallet points and the chain id in payChainIds.
            // Unlike the picker, it does not check the wallet version.
            val chainTable = StableConfig.currentChain
            if (chainTable != null) {
                if (sendCoinViewModel.walletPoints.value != null) {
                    val payChainId = sendCoinViewModel.walletPoints.value!!.payChainIds
                        ?.find { it == chainTable.chain_id }
                    if (payChainId != null) {
                        StableText(
                            stringResource(id = R.string.earn_more_pts),
                            Modifier
                                .wrapContentWidth()
                                .wrapContentHeight()
                                .padding(start = 12.dp)
                                .clickable {
                                    // Opens the points detail from the hosting activity.
                                    sendCoinViewModel.openPointsDetail(mActivity)
                                },
                            LinkColor,
                            14.sp
                        )
                    }
                }
            }
        }
        Box(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(MaterialTheme.colorScheme.secondary, RoundedCornerShape(12.dp))
                .padding(4.dp)
        ) {
            // A fee token whose address equals zeroAddress selects the points display. Any other
            // fee token selects the gas tier picker.
            if (mViewModel.feeToken.address == mViewModel.zeroAddress) {
                // Fee paid in points
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(Color.White, RoundedCornerShape(12.dp))
                        .padding(4.dp)
                ) {
                    // Overrides the tier value set earlier in the same composition, because this
                    // runs later. It requires walletPoints to be non-null. The decimal is
                    // truncated toward zero, so a fee of 12.7 points becomes 12.
                    sendCoinViewModel.setGasValue(
                        BigDecimal(sendCoinViewModel.walletPoints.value!!.feePoints).toBigInteger()
                    )
                    Column(
                        Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // While busy, only an updating label shows, in place of the fee and the
                        // available points.
                        if (sendCoinViewModel.busy.value) {
                            StableText(
                                stringResource(id = R.string.updating),
                                textColor = HintColor,
                                fontSize = 14.sp
                            )
                        } else {
                            if (sendCoinViewModel.walletPoints.value != null) {
                                StableText(
                                    String.format(
                                        stringResource(id = R.string.fee_s_pts),
                                        sendCoinViewModel.walletPoints.value!!.feePoints
                                    ),
                                    textColor = HighlightColor,
                                    fontSize = 14.sp
                                )
                                StableText(
                                    String.format(
                                        stringResource(id = R.string.available_s_pts),
                                        sendCoinViewModel.walletPoints.value!!.totalPoints
                                    ),
                                    textColor = HintColor,
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }
                }
            } else {
                // Tiers can only be chosen while not busy; when busy, the grey placeholder row
                // below is shown.
                if (!sendCoinViewModel.busy.value) {
                    Row(
                        Modifier
                            .horizontalScroll(rememberScrollState())
                            .fillMaxWidth()
                    ) {
                        for (gas in gasList) {
                            Column(
                                Modifier
                                    .height(48.dp)
                                    .width(feeRowChildWidth.floatValue.dp)
                                    .background(
                                        if (selectGas.value == gas) Color.White else Color.Transparent,
                                        RoundedCornerShape(12.dp)
                                    )
                                    .padding(4.dp)
                                    .clickable {
                                        // A click stores the tier and pushes its gasValue at once,
                                        // without waiting for the next composition.
                                        selectGas.value = gas
                                        sendCoinViewModel.setGasValue(gas.gasValue)
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                val textColor = if (selectGas.value == gas) {
                                    HighlightColor
                                } else {
                                    UnselectedColor
                                }
                                StableText(
                                    gas.gasName,
                                    Modifier.wrapContentHeight(),
                                    textColor,
                                    14.sp,
                                    textAlign = TextAlign.Center
                                )
                                // Symbols longer than five characters are cut to four characters
                                // plus "...": "ABCDEF" becomes "ABCD...", while "ABCDE" stays
                                // whole.
                                val symbol = if (feeToken.symbol.length > 5) {
                                    feeToken.symbol.substring(0, 4) + "..."
                                } else {
                                    feeToken.symbol
                                }
                                // A zero fee or a fee of 100 and more counts as unavailable
                                var fee = "~"
                                if (gas.gasValue == BigInteger.ZERO) {
                                    // Only the selected option updates the shared flag.
                                    // compareAndSet only flips it when the current value matches,
                                    // so after the loop the flag holds the outcome of the selected
                                    // option, and the Next button reads that.
                                    if (selectGas.value == gas) sendCoinViewModel.submitting.compareAndSet(false, true)
                                } else if (sendCoinViewModel.convertGasValueToFiat(gas.gasValue, mViewModel) >= BigDecimal(100)) {
                                    if (selectGas.value == gas) sendCoinViewModel.submitting.compareAndSet(false, true)
                                } else {
                                    if (selectGas.value == gas) sendCoinViewModel.submitting.compareAndSet(true, false)
                                    // Only a fee above zero and below 100 after fiat conversion is
                                    // shown as a number. Every other tier keeps "~". The
                                    // conversion is done twice for a shown fee: once for the check
                                    // and once for the text.
                                    fee = DecimalFormatter.format(
                                        sendCoinViewModel.convertGasValueToFiat(gas.gasValue, mViewModel),
                                        4,
                                        0
                                    )
                                }
                                StableText(
                                    "$fee $symbol",
                                    Modifier
                                        .fillMaxWidth()
                                        .wrapContentHeight(),
                                    textColor,
                                    12.sp,
                                    textAlign = TextAlign.Center,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                        }
                    }
                } else {
                    // Uses its own scroll state and a fixed placeholder list, so no real tier or
                    // selection is read while busy.
                    val updatingScrollState = rememberScrollState()
                    val updatingList = listOf(
                        GasPriceItem(stringResource(id = R.string.slow), BigInteger.ZERO, null),
                        GasPriceItem(stringResource(id = R.string.standard), BigInteger.ZERO, null),
                        GasPriceItem(stringResource(id = R.string.fast), BigInteger.ZERO, null)
                    )
                    Row(
                        Modifier
                            .horizontalScroll(updatingScrollState)
                            .fillMaxWidth()
                    ) {
                        for (gas in updatingList) {
                            // Standard is always highlighted here, and the empty click handler
                            // makes every option do nothing when tapped.
                            val isSelected = gas == updatingList[1]
                            Column(
                                Modifier
                                    .height(48.dp)
                                    .width(feeRowChildWidth.floatValue.dp)
                                    .background(
                                        if (isSelected) Color.White else Color.Transparent,
                                        RoundedCornerShape(12.dp)
                                    )
                                    .padding(4.dp)
                                    .clickable { },
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                val textColor = if (isSelected) HighlightColor else UnselectedColor
                                StableText(
                                    gas.gasName,
                                    Modifier.wrapContentHeight(),
                                    textColor,
                                    14.sp,
                                    textAlign = TextAlign.Center
                                )
                                StableText(
                                    stringResource(id = R.string.updating),
                                    Modifier
                                        .fillMaxWidth()
                                        .wrapContentHeight(),
                                    textColor,
                                    12.sp,
                                    textAlign = TextAlign.Center,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // collectAsState recomposes this part whenever submitting changes, including the changes made
    // while the gas options were drawn above.
    val booleanValue = sendCoinViewModel.submitting.collectAsState().value
    Box(
        Modifier
            .constrainAs(createRef()) {
                bottom.linkTo(parent.bottom)
            }
            .background(MaterialTheme.colorScheme.background)
            .padding(12.dp)
    ) {
        // Next needs a non-blank amount and address, and submitting must be false.
        ButtonMaxWidth(
            enabled = inputValue.text.isNotBlank() &&
                inputAddress.text.isNotBlank() && !booleanValue,
            text = stringResource(id = R.string.next)
        ) {
            // The transfer is passed as a block to CheckDemoAccountDialog.runIfNotDemoAccount,
            // which decides whether it runs. The address and amount are sent as raw field text.
            CheckDemoAccountDialog.runIfNotDemoAccount {
                // The send uses the current selectGas even when the fee is paid in points. In that
                // case the points value only reaches the view model through setGasValue.
                sendCoinViewModel.submitTransfer(
                    mActivity = mActivity,
                    assetViewModel = mViewModel,
                    toAddress = inputAddress.text,
                    value = inputValue.text,
                    selectGas = selectGas.value
                )
            }
        }
    }
}

/**
 * Entry point for the send sheet. It shows the sheet content and shows the v1 paymaster hint
 * dialog on top while its flag is set.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SendCoinBottomSheet(mActivity: Activity) {
    // LocalContext must be a ComponentActivity, or the cast fails. Both view models are scoped to
    // that activity, so their state outlives a single showing of the sheet.
    val viewModelOwner = LocalContext.current as ComponentActivity
    val viewModel = viewModel<AssetDetailViewModel>(
        viewModelStoreOwner = viewModelOwner,
        extras = viewModelOwner.defaultViewModelCreationExtras
    )
    val sendCoinViewModelOwner = LocalContext.current as ComponentActivity
    val sendCoinViewModel = viewModel<SendCoinViewModel>(
        viewModelStoreOwner = sendCoinViewModelOwner,
        extras = sendCoinViewModelOwner.defaultViewModelCreationExtras
    )
    // skipPartiallyExpanded makes the sheet open fully, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    StableFullModalBottomSheet(
        stringResource(id = R.string.send),
        sheetState,
        {
            // The lambda passed as the third argument calls reset on the activity-scoped
            // SendCoinViewModel.
            sendCoinViewModel.reset()
        },
        onScanRequest = {
            ScanActivity.start(mActivity)
        },
        content = { constrainedLayoutReference ->
            SendBottomSheetContent(constrainedLayoutReference, mActivity, sendCoinViewModel)
        })
    // The dialog has an empty title and only the paymaster hint text. Dismissing it clears
    // showTokenMismatch, which removes it on the next recomposition.
    if (sendCoinViewModel.showTokenMismatch.value) {
        HintTextDialog(
            "", stringResource(id = R.string.v1_paymaster_hint)
        ) {
            sendCoinViewModel.showTokenMismatch.value = false
        }
    }

}
