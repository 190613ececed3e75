/*
 * Renders the Solana send sheet: a recipient field, an amount field with a Max shortcut and a fiat
 * estimate, a three-tier fee picker and a Next button. SendSolanaBottomSheet puts activity-scoped
 * view models into a full-height modal sheet and passes its content slot to
 * SendBottomSheetContent. That function reads the token, fee token and balance from the
 * AssetDetailViewModel returned by getBaseViewModel. On every composition, fee tiers are rebuilt
 * from SendSolanaViewModel.gasResponse, and the chosen tier, kept in remembered state, is pushed
 * back through applyGasData. The tier cells also write loadingFlow while composing, and the Next
 * button reads that flag, so an unusable fee blocks submission.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.R
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.bean.PriceTime
import ai.lorrenex.data.local.GasPriceItem
import ai.lorrenex.ui.activity.ScanActivity
import ai.lorrenex.ui.customui.ButtonMaxWidth
import ai.lorrenex.ui.customui.StableFullModalBottomSheet
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.StableTextField
import ai.lorrenex.ui.customui.dialog.CheckDemoAccountDialog
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import ai.lorrenex.ui.viewmodel.SendSolanaViewModel

import android.app.Activity

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.LocalTextStyle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel

import coil.compose.AsyncImage

import java.math.BigDecimal
import java.math.BigInteger

import kotlin.text.Regex

import unnamed.ColorPalette
import unnamed.NumberFormatUtil
import unnamed.PriceUtil
import unnamed.TokenFormatUtil
import unnamed.getBaseViewModel

/**
 * Solana 发送弹窗。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SendSolanaBottomSheet(mActivity: Activity) {
    // Both view models are taken from the hosting activity's ViewModelStore, so they are the same
    // instances that other composables in that activity receive. The cast throws if the
    // composition context is not a ComponentActivity.
    val activity = LocalContext.current as ComponentActivity
    val assetDetailViewModel = viewModel<AssetDetailViewModel>(
        viewModelStoreOwner = activity,
        extras = activity.defaultViewModelCreationExtras
    )
    val activity1 = LocalContext.current as ComponentActivity
    val sendViewModel = viewModel<SendSolanaViewModel>(
        viewModelStoreOwner = activity1,
        extras = activity1.defaultViewModelCreationExtras
    )

    // skipPartiallyExpanded = true means the sheet is either fully expanded or hidden, with no
    // half-height stop.
    val targetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    StableFullModalBottomSheet(
        stringResource(R.string.send),
        targetState,
        {
            // This third positional callback of the sheet calls resetSendState. The send view
            // model is scoped to the activity and outlives this sheet, so whatever resetSendState
            // resets would otherwise still be there the next time the sheet opens.
            sendViewModel.resetSendState()
        },
        onScanRequest = {
            ScanActivity.start(mActivity)
        },
        content = { constrainedLayoutReference ->
            SendBottomSheetContent(constrainedLayoutReference, mActivity, sendViewModel)
        }
    )
}

/**
 * Lays out the sheet body inside the parent ConstraintLayout, below constrainedLayoutReference. A
 * scrolling form sits above a Next button that is anchored to the parent's bottom. Typed text
 * lives in local remembered state, while fee math, the max amount and navigation are delegated to
 * sendSolanaViewModel.
 */
@Composable
private fun ConstraintLayoutScope.SendBottomSheetContent(
    constrainedLayoutReference: ConstrainedLayoutReference,
    mActivity: Activity,
    sendSolanaViewModel: SendSolanaViewModel
) {
    // Both the !! and the cast throw at composition time. The call needs getBaseViewModel to
    // return a non-null AssetDetailViewModel for this activity.
    val mViewModel = getBaseViewModel(mActivity)!! as AssetDetailViewModel
    val tokenTable = mViewModel.token
    val feeToken = mViewModel.feeToken

    // remember keeps the typed text across recompositions only. It is not saved, so it is lost
    // when the activity is recreated.
    var inputAddress by remember {
        mutableStateOf(TextFieldValue(""))
    }
    var inputValue by remember {
        mutableStateOf(TextFieldValue(""))
    }

    // A non-blank displayAmount is copied into the address field once and then cleared. If it were
    // not cleared, every recomposition would overwrite what the user has typed since.
    if (!mViewModel.displayAmount.value.isBlank()) {
        inputAddress = TextFieldValue(mViewModel.displayAmount.value)
        mViewModel.displayAmount.value = ""
    }

    // Only the balance label next to Max uses this formatted string. The raw tokenTable.balance is
    // what goes to calcMaxAmount.
    val balance = TokenFormatUtil.formatBalance(tokenTable.balance, tokenTable.decimals, tokenTable.point)
    // Tier cell width in dp. It stays 0 until onGloballyPositioned below measures the column, so
    // on the first frame the cells have zero width, and they resize on the recomposition that
    // follows.
    var feeRowChildWidth = remember { mutableFloatStateOf(0f) }
    var localDensity = LocalDensity.current
    var scrollState = rememberScrollState()

    var gasList: List<GasPriceItem>
    // With no gas quote yet, each of the three tiers has a zero fee and a null PriceTime. The zero
    // fee is what the tier cells later treat as not usable.
    if (sendSolanaViewModel.gasResponse.value == null) {
        gasList = listOf(
            GasPriceItem(stringResource(id = R.string.slow), BigInteger.ZERO, null),
            GasPriceItem(stringResource(id = R.string.standard), BigInteger.ZERO, null),
            GasPriceItem(stringResource(id = R.string.fast), BigInteger.ZERO, null)
        )
    } else {
        // Each tier's total fee comes from calcTotalFee, and its PriceTime keeps that tier's
        // computeUnitPrice and computeUnitLimit. The tier is later matched and sent to
        // applyGasData using these values.
        val resp = sendSolanaViewModel.gasResponse.value!!
        gasList = listOf(
            GasPriceItem(
                stringResource(id = R.string.slow),
                sendSolanaViewModel.calcTotalFee(resp.low, mViewModel),
                PriceTime(resp.low.computeUnitPrice, resp.low.computeUnitLimit)
            ),
            GasPriceItem(
                stringResource(id = R.string.standard),
                sendSolanaViewModel.calcTotalFee(resp.medium, mViewModel),
                PriceTime(resp.medium.computeUnitPrice, resp.medium.computeUnitLimit)
            ),
            GasPriceItem(
                stringResource(id = R.string.fast),
                sendSolanaViewModel.calcTotalFee(resp.high, mViewModel),
                PriceTime(resp.high.computeUnitPrice, resp.high.computeUnitLimit)
            )
        )
    }
    // On first composition the middle (standard) tier is selected.
    val selectGas = remember { mutableStateOf(gasList[1]) }
    // The old selection is matched against the new list by gasValue and priceTime. If nothing
    // matches, for example when a quote replaces the zero placeholders or any tier's values
    // change, the selection falls back to the new standard tier.
    if (gasList.find { it.gasValue == selectGas.value.gasValue && it.priceTime == selectGas.value.priceTime } == null) {
        selectGas.value = gasList[1]
    }
    // Runs on every composition, so the view model always holds the tier currently shown as
    // selected, including after the reset above.
    sendSolanaViewModel.applyGasData(selectGas.value)

    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .constrainAs(createRef()) {
                // The height is stretched between the header's bottom and the parent's bottom.
                // Content taller than that scrolls through the verticalScroll above.
                top.linkTo(constrainedLayoutReference.bottom)
                bottom.linkTo(parent.bottom)
                height = Dimension.fillToConstraints
            }
            .onGloballyPositioned { layoutCoordinates ->
                val cnt = if (gasList.size < 3) {
                    gasList.size
                } else {
                    3
                }
                feeRowChildWidth.floatValue =
                    (with(localDensity) { (layoutCoordinates.size.width.toFloat() / cnt).toDp() } - 12.dp).value
            }
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StableText(
            stringResource(id = R.string.received_address),
            modifier = Modifier.padding(bottom = 8.dp),
            color = MaterialTheme.colorScheme.tertiary,
            fontSize = 14.sp,
            textAlign = TextAlign.Start
        )
        // 接收地址输入
        StableTextField(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .wrapContentSize(Alignment.TopStart),
            hint = stringResource(id = R.string.address_or_ens_name),
            value = inputAddress,
            onValueChange = {
                inputAddress = it
            },
            textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.Start),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            singleLine = false,
            maxLines = 2,
            fontSize = 16.sp,
            textColor = Color.Black,
            contentPaddingValues = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
        )

        ConstraintLayout(
            modifier = Modifier
                .padding(top = 16.dp)
                .wrapContentHeight()
                .fillMaxWidth()
        ) {
            // rhtCountainer holds the balance label, and max holds the Max link. The label and the
            // divider are both placed relative to max.
            val (lftContainer, rhtCountainer, max) = createRefs()
            StableText(
                stringResource(id = R.string.amount),
                modifier = Modifier.constrainAs(lftContainer) {
                    start.linkTo(parent.start)
                },
                color = MaterialTheme.colorScheme.tertiary,
                fontSize = 14.sp,
                textAlign = TextAlign.Start
            )
            StableText(
                stringResource(id = R.string.max),
                modifier = Modifier
                    .padding(start = 8.dp, top = 8.dp, bottom = 8.dp)
                    .constrainAs(max) {
                        end.linkTo(parent.end)
                    }
                    .clickable {
                        // calcMaxAmount receives the selectGas state object itself, not its value.
                        // The returned string is placed directly in the amount field and so skips
                        // the regex filter applied to typed input.
                        val maxAmount = sendSolanaViewModel.calcMaxAmount(tokenTable.balance, selectGas, mViewModel)
                        inputValue = TextFieldValue(maxAmount)
                    },
                color = MaterialTheme.colorScheme.onSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Start
            )
            // A thin vertical divider, centred vertically, placed between the balance label's
            // start and the Max link's start.
            Box(
                Modifier
                    .width(0.5.dp)
                    .height(16.dp)
                    .background(MaterialTheme.colorScheme.outline)
                    .constrainAs(ref = createRef(), constrainBlock = {
                        bottom.linkTo(parent.bottom)
                        top.linkTo(parent.top)
                        start.linkTo(rhtCountainer.start)
                        end.linkTo(max.start)
                    })
            )
            // Puts the formatted balance into the balance_s template and ends it right at the Max
            // link.
            StableText(
                java.lang.String.format(stringResource(R.string.balance_s), balance),
                modifier = Modifier
                    .padding(horizontal = 7.5.dp)
                    .constrainAs(rhtCountainer) {
                        end.linkTo(max.start, margin = 0.dp)
                    },
                color = MaterialTheme.colorScheme.onSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.End
            )
        }
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(MaterialTheme.colorScheme.secondary, RoundedCornerShape(12.dp))
        ) {
            val (inputRef, symbolRef) = createRefs()
            val colors = TextFieldDefaults.colors(
                focusedTextColor = MaterialTheme.colorScheme.tertiary,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent
            )
            // 只允许输入非负小数
            val regex = Regex("^$|^[0-9]+(\\.[0-9]*)?\$")
            // Typed edits that fail the regex are dropped, so the field keeps its previous value.
            // For example, "", "12" and "12." are accepted, while ".5", "-1" and "1.2.3" are
            // rejected.
            StableTextField(
                modifier = Modifier
                    .height(60.dp)
                    .wrapContentSize(Alignment.TopStart)
                    .constrainAs(inputRef) {
                        start.linkTo(parent.start)
                    },
                hint = "0",
                value = inputValue,
                onValueChange = {
                    if (regex.matches(it.text)) {
                        inputValue = it
                    }
                },
                textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.Justify),
                keyboardOptions = KeyboardOptions.Default.copy(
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
            // The token symbol is pinned to the right and centred vertically. Its width is limited
            // to 12–100 dp, with a single-line ellipsis when it is longer.
            StableText(
                mViewModel.token.symbol,
                modifier = Modifier
                    .padding(end = 12.dp)
                    .widthIn(12.dp, 100.dp)
                    .constrainAs(symbolRef) {
                        end.linkTo(parent.end)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                    },
                color = Color.Black,
                fontSize = 18.sp,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            // The token icon sits just left of the symbol and is centred on the input field. The
            // active wallet's light icon is shown while the image loads and if loading fails.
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
                placeholder = painterResource(id = getWalletManager().activeIcon.lightIcon),
                error = painterResource(id = getWalletManager().activeIcon.lightIcon)
            )
        }
        // Fiat estimate for the amount, computed as the token price times the typed text. A blank
        // field is treated as "0.00" so the multiplication always gets a numeric string.
        val bals = PriceUtil.multiply(
            tokenTable.price,
            if (inputValue.text.isBlank()) {
                "0.00"
            } else {
                inputValue.text
            }
        )

        StableText(
            PriceUtil.formatValue(bals),
            modifier = Modifier.padding(top = 8.dp, bottom = 24.dp),
            color = MaterialTheme.colorScheme.onSecondary,
            fontSize = 14.sp,
            textAlign = TextAlign.Start
        )
        // Header for the fee section: the fee label, a divider and, when present, the fee token's
        // symbol.
        Row(
            modifier = Modifier
                .wrapContentHeight()
                .wrapContentWidth()
                .padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier
                    .weight(1f)
                    .wrapContentHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                StableText(
                    stringResource(id = R.string.fee),
                    modifier = Modifier.padding(end = 8.dp),
                    color = MaterialTheme.colorScheme.tertiary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Start,
                )
                Box(
                    modifier = Modifier
                        .height(16.dp)
                        .width(0.5.dp)
                        .background(MaterialTheme.colorScheme.tertiary)
                )
                // The fee token symbol is shown only when getCurrentBlockChain returns non-null.
                StableConfig.getCurrentBlockChain()?.let {
                    Box(
                        modifier = Modifier.padding(start = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        StableText(
                            mViewModel.feeToken.symbol,
                            color = MaterialTheme.colorScheme.tertiary,
                            fontSize = 14.sp
                        )
                    }
                }
            }
        }
        // gas选择
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(MaterialTheme.colorScheme.secondary, shape = RoundedCornerShape(12.dp))
                .padding(4.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // While gasLoading is true, the selectable tiers are replaced by non-interactive
            // "updating" placeholders further down.
            if (!sendSolanaViewModel.gasLoading.value) {
                Row(
                    modifier = Modifier
                        .horizontalScroll(rememberScrollState())
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Every cell uses the shared measured width. The highlight and text colour
                    // depend on selectGas.value == gas, which uses GasPriceItem's equals.
                    gasList.forEach { gas ->
                        Column(
                            modifier = Modifier
                                .height(48.dp)
                                .width(feeRowChildWidth.floatValue.dp)
                                .background(
                                    if (selectGas.value == gas) Color.White else Color.Transparent,
                                    RoundedCornerShape(12.dp)
                                )
                                .padding(4.dp)
                                .clickable {
                                    // A tap both updates the remembered selection and tells the
                                    // view model about it right away, without waiting for the next
                                    // composition's applyGasData.
                                    selectGas.value = gas
                                    sendSolanaViewModel.applyGasData(selectGas.value)
                                },
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            val tColor =
                                if (selectGas.value == gas) ColorPalette.getBlack() else ColorPalette.getSlate()
                            StableText(
                                gas.gasName,
                                modifier = Modifier.wrapContentHeight(),
                                color = tColor,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center,
                            )
                            // Symbols longer than 5 characters are cut to their first 4 plus
                            // "...". For example, "ABCDEF" becomes "ABCD...", while a 5-character
                            // symbol is kept whole.
                            val feeSymbol = if (feeToken.symbol.length > 5) {
                                feeToken.symbol.substring(0, 4) + "..."
                            } else {
                                feeToken.symbol
                            }
                            // 手续费为 0 或不低于 100 时标记为不可用
                            var feeDisplay = "~"
                            // Only the selected tier writes loadingFlow as it composes. The flag
                            // therefore holds the state of the tier the user has selected.
                            if (gas.gasValue == BigInteger.ZERO) {
                                // A zero gasValue means the placeholder tiers are shown, so the
                                // fee stays "~". For the selected tier, compareAndSet(false, true)
                                // raises the flag only if it is currently false.
                                if (selectGas.value == gas) sendSolanaViewModel.loadingFlow.compareAndSet(false, true)
                            } else if (sendSolanaViewModel.calcGasFee(gas.gasValue, mViewModel) >= BigDecimal(100)) {
                                if (selectGas.value == gas) sendSolanaViewModel.loadingFlow.compareAndSet(false, true)
                            } else {
                                // For a usable fee, the selected tier clears the flag, which
                                // re-enables Next once both text fields are filled. Unselected
                                // tiers only format their text.
                                if (selectGas.value == gas) sendSolanaViewModel.loadingFlow.compareAndSet(true, false)
                                // The fee from calcGasFee is formatted with the arguments 4 and 5
                                // exactly as NumberFormatUtil.formatDecimal receives them.
                                feeDisplay = NumberFormatUtil.formatDecimal(
                                    sendSolanaViewModel.calcGasFee(gas.gasValue, mViewModel),
                                    4,
                                    5
                                )
                            }
                            StableText(
                                "$feeDisplay $feeSymbol",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight(),
                                color = tColor,
                                fontSize = 12.sp,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                                maxLines = 1
                            )
                        }
                    }
                }
            } else {
                // The placeholder list here is built separately from gasList, so the loading view
                // never depends on gasResponse.
                val updatingScrollState = rememberScrollState()
                val updatingList = listOf(
                    GasPriceItem(stringResource(id = R.string.slow), BigInteger.ZERO, null),
                    GasPriceItem(stringResource(id = R.string.standard), BigInteger.ZERO, null),
                    GasPriceItem(stringResource(id = R.string.fast), BigInteger.ZERO, null)
                )
                Row(
                    modifier = Modifier
                        .horizontalScroll(updatingScrollState)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The middle tier is always shown as selected. The empty clickable makes taps
                    // do nothing while fees are updating.
                    updatingList.forEach { gas ->
                        val isSelected = gas == updatingList[1]
                        Column(
                            modifier = Modifier
                                .height(48.dp)
                                .width(feeRowChildWidth.floatValue.dp)
                                .background(
                                    if (isSelected) Color.White else Color.Transparent,
                                    RoundedCornerShape(12.dp)
                                )
                                .padding(4.dp)
                                .clickable {},
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            val tColor = if (isSelected) ColorPalette.getBlack() else ColorPalette.getSlate()
                            StableText(
                                gas.gasName,
                                modifier = Modifier.wrapContentHeight(),
                                color = tColor,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center
                            )
                            StableText(
                                stringResource(R.string.updating),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight(),
                                color = tColor,
                                fontSize = 12.sp,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
    }
    // Collecting loadingFlow as state makes the button recompose whenever a tier cell changes the
    // flag during composition.
    val isFeeLoading = sendSolanaViewModel.loadingFlow.collectAsState().value
    Box(
        modifier = Modifier
            .constrainAs(createRef()) {
                bottom.linkTo(parent.bottom)
            }
            .background(MaterialTheme.colorScheme.background)
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Next needs a non-blank amount, a non-blank address and no fee-loading flag.
        // Whitespace-only text counts as blank.
        ButtonMaxWidth(
            enabled = !inputValue.text.isBlank() && !inputAddress.text.isBlank() && !isFeeLoading,
            text = stringResource(id = R.string.next)
        ) {
            // Navigation runs only through runIfNotDemoAccount. The raw address text, amount text
            // and selected tier are handed to toReviewSendActivityResolverAddress unchanged.
            CheckDemoAccountDialog.runIfNotDemoAccount {
                sendSolanaViewModel.toReviewSendActivityResolverAddress(
                    mActivity = mActivity,
                    selectGas = selectGas.value,
                    mViewModel = mViewModel,
                    toAddress = inputAddress.text,
                    inputValue = inputValue.text
                )
            }
        }
    }
}
