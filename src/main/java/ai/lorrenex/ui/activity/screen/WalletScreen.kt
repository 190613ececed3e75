/*
 * Composes the wallet home screen: a top bar, an optional backup banner, a balance header with the
 * shortened address and an add-token button, and a pull-to-refresh list of token rows, plus the
 * switch-chain, receive, add-token and password sheets. Visibility of each sheet comes from
 * StateFlows in MainViewModel that WalletScreen collects and hands to WalletContent, which decides
 * whether to compose them. The wallet address is written into MainViewModel on each composition
 * where both the keystore and current chain are set, and the address pill reads it back. Each
 * composition of the token list resets the view model's running total, adds every token's value,
 * and copies the sum into the state the header shows, while TokenItem draws one row and reports
 * its value through updateTokenPrice.
 */
package ai.lorrenex.ui.activity.screen

import ai.lorrenex.R
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.ui.bottomsheet.AddTokenBottomSheet
import ai.lorrenex.ui.bottomsheet.ConfirmPasswordBottomSheet
import ai.lorrenex.ui.bottomsheet.ReceiveBottomSheet
import ai.lorrenex.ui.bottomsheet.SwitchBlockChainDialog
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.MainViewModel
import ai.lorrenex.ui.viewmodel.WalletViewModel
import android.app.Activity
import android.wallet.aalibrary.utils.AddressUtil
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.king.ultraswiperefresh.NestedScrollMode
import com.king.ultraswiperefresh.UltraSwipeRefresh
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshHeader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.BalanceFormatter
import unnamed.CurrencyConverter
import unnamed.KeystoreCipher
import unnamed.itemTextStyle
import unnamed.rememberRefreshState
import unnamed.titleTextStyle
import unnamed.topBarHeight

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletScreen(
    mViewModel: MainViewModel,
) {
    val context = LocalContext.current
    // The context is cast directly, so this composable must be hosted in a ComponentActivity; any
    // other context throws ClassCastException here.
    val mActivity = LocalContext.current as ComponentActivity
    // Passing the activity as the ViewModelStoreOwner scopes WalletViewModel to the activity, not
    // to this composable, so the instance outlives leaving the screen.
    val viewModel = viewModel<WalletViewModel>(mActivity)

    // Initialize coroutine scope
    val scope = rememberCoroutineScope()

    // Handle switch chain dialog
    val showSwitchChainBottomSheet = mViewModel.getSwitchChainState().collectAsState()

    // Handle receive bottom sheet
    val showReceiveBottomSheet = mViewModel.getReceiveState().collectAsState()

    // Handle add token bottom sheet
    val showAddTokenBottomSheet = mViewModel.getAddTokenState().collectAsState()

    // Update the wallet address state based on the keystore and current block chain
    if (StableConfig.keystoreState.value != null
        && StableConfig.getCurrentBlockChainState().value != null
    ) {
        // A null address becomes an empty string, so the key state never receives null from this
        // path.
        val walletAddress = getWalletManager().getWalletAddress().orEmpty()
        // This runs on every recomposition where both values are set; when either is null the
        // previous address is left untouched and the pill keeps showing it.
        mViewModel.getWalletKeyState().value = walletAddress
    }

    // Build page layout
    Scaffold(
        topBar = {
            TopAppBar(
                modifier = Modifier.height(topBarHeight()),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                ),
                title = {
                    WalletScreenContent(mViewModel, scope)
                }
            )
        },
        content = { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.TopStart,
            ) {
                // The three State objects are passed unread, so their values are read inside
                // WalletContent, where the sheets are decided.
                WalletContent(
                    scope,
                    showSwitchChainBottomSheet,
                    showReceiveBottomSheet,
                    showAddTokenBottomSheet,
                    mViewModel
                )
            }
        },
    )

    // The password sheet exists only while isEmptyStateShown is true; dismissing calls
    // dismissEmptyState, and both confirmation paths end in confirmPassword with the same context.
    if (mViewModel.isEmptyStateShown()) {
        ConfirmPasswordBottomSheet(
            dismissRequest = {
                mViewModel.dismissEmptyState()
            },
            touchIdError = {},
            confirmPassword = {
                mViewModel.confirmPassword(it, context)
            },
            touchIdRight = {
                val keystore = StableConfig.keystore
                if (keystore.payment != null) {
                    // On the touch path the stored payment payload is decrypted with passwordKey
                    // and fed to confirmPassword just like a typed password; when payment is null
                    // the callback does nothing, and touchIdError is an empty handler.
                    mViewModel.confirmPassword(
                        KeystoreCipher.decryptPayload(
                            keystore.passwordKey,
                            keystore.payment!!
                        ), context
                    )
                }
            }
        )
    }
}

/**
 * Lays out the banner, header, divider and refreshable token list in one column, then composes
 * whichever sheets are flagged visible below it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WalletContent(
    scope: CoroutineScope, showSwitchChainBottomSheet: State<Boolean>,
    showReceiveBottomSheet: State<Boolean>,
    showAddTokenBottomSheet: State<Boolean>,
    mViewModel: MainViewModel
) {
    // This plain Activity reference is what openWalletManager and refreshWallet receive.
    val mActivity = LocalContext.current as Activity
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The backup banner appears only while the wallet key is reported as not matched; tapping
        // anywhere on its text calls openWalletManager.
        if (!mViewModel.getWalletKeyMatched().value) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(MaterialTheme.colorScheme.secondaryContainer),
                contentAlignment = Alignment.TopStart
            ) {
                StableText(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(12.dp)
                        .clickable {
                            mViewModel.openWalletManager(mActivity)
                        },
                    text = stringResource(R.string.backup_manually),
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.tertiary,
                )
            }
        }

        // The wallet header and assets row
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
        ) {
            // References for each view
            val (walletHeaderRef, assetsRowRef, addressRowRef) = createRefs()

            // The header shows totalBalanceState, which the token list writes, not
            // totalBalance itself.
            StableText(
                modifier = Modifier
                    .padding(start = 20.dp, end = 20.dp)
                    .fillMaxWidth()
                    .constrainAs(walletHeaderRef) {
                        // The header is the anchor of the constraint chain; the address pill and
                        // the assets title are each linked below the previous item.
                        top.linkTo(parent.top)
                    },
                text = CurrencyConverter.formatValue(mViewModel.getTotalBalanceState().value),
                color = MaterialTheme.colorScheme.tertiary,
                fontSize = 40.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // The Row containing the QR code icon and address
            Row(
                modifier = Modifier
                    .constrainAs(assetsRowRef) {
                        top.linkTo(walletHeaderRef.bottom)
                        // The pill is centered across the full width, unlike the assets title,
                        // which is pinned to the start edge.
                        centerHorizontallyTo(parent)
                    }
                    .clickable {
                        // An action is built from the view model and scope and invoked at once
                        // through the trailing parentheses.
                        OpenReceiveSheetAction(mViewModel, scope)()
                    }
                    .background(MaterialTheme.colorScheme.secondary, RoundedCornerShape(12.dp)),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painterResource(R.drawable.qrcode_icon),
                    contentDescription = null,
                    modifier = Modifier.padding(start = 12.dp)
                )

                // Shows the walletKeyState value written in WalletScreen, passed through
                // AddressUtil.getShowAddress.
                StableText(
                    modifier = Modifier
                        .padding(start = 4.dp, top = 8.dp, end = 12.dp, bottom = 8.dp)
                        .wrapContentWidth()
                        .wrapContentHeight(),
                    text = AddressUtil.getShowAddress(mViewModel.getWalletKeyState().value),
                    color = MaterialTheme.colorScheme.onSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }

            // The title's reference is also the vertical anchor for the add-token icon on the
            // opposite edge.
            StableText(
                modifier = Modifier
                    .constrainAs(addressRowRef)
                    {
                        top.linkTo(assetsRowRef.bottom)
                        start.linkTo(parent.start)
                    },
                text = stringResource(R.string.assets),
                style = titleTextStyle(MaterialTheme.colorScheme),
            )

            // The add icon is composed only when a keystore is loaded and isCorporateWallet
            // returns false; with a null keystore nothing is added.
            StableConfig.keystoreState.value?.let { keystore ->
                if (!keystore.isCorporateWallet()) {
                    Image(
                        painterResource(R.drawable.add_icon),
                        contentDescription = null,
                        modifier = Modifier
                            .constrainAs(createRef()) {
                                // createRef is called inline because this icon is the only item
                                // that needs a reference beyond the three destructured ones.
                                centerVerticallyTo(addressRowRef)
                                end.linkTo(parent.end)
                            }
                            .padding(8.dp)
                            .clickable {
                                // Like the receive pill, this builds an action and invokes it
                                // immediately, but for the add-token sheet.
                                OpenAddTokenSheetAction(mViewModel, scope)()
                            }
                    )
                }
            }
        }

        // The divider under the header
        HorizontalDivider(
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outline
        )

        // Handle refresh state
        val refreshState = rememberRefreshState()

        // Each pull launches a new coroutine on the screen's scope and forwards the refresh state,
        // view model and activity to refreshWallet.
        val refresh: () -> Unit = {
            scope.launch {
                refreshWallet(
                    scope,
                    refreshState,
                    mViewModel,
                    mActivity
                )
            }
        }

        // Only pull-down refresh is active: loadMoreEnabled is false and onLoadMore is an empty
        // lambda, and the header uses the classic indicator.
        UltraSwipeRefresh(
            state = refreshState,
            onRefresh = { refresh() },
            onLoadMore = {},
            modifier = Modifier.fillMaxWidth(),
            headerScrollMode = NestedScrollMode.FixedContent,
            loadMoreEnabled = false,
            headerIndicator = { ClassicRefreshHeader(it) },
        ) {
            // A scrolling Column rather than a lazy list composes every TokenItem on each pass;
            // the total balance is reset and summed over all tokens in this same pass.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The reset must come before the loop; without it every recomposition would add
                // the same tokens again and the header would keep growing.
                mViewModel.resetTotalBalance()
                // The list is read by index, calling getTokenList on every pass; with an empty
                // list the loop is skipped and the total stays at its reset value.
                for (i in 0 until mViewModel.getTokenList().size) {
                    val token = mViewModel.getTokenList()[i]
                    // A blank balance counts as "0.00", the same substitution TokenItem makes, so
                    // the total matches the rows; if two rows compute values 3 and 5, 8 is added
                    // in all.
                    mViewModel.addTotalBalance(
                        CurrencyConverter.calculateValue(
                            token.price,
                            BalanceFormatter.formatBalance(
                                token.balance.ifBlank { "0.00" },
                                token.decimals,
                                token.point
                            )
                        )
                    )
                    TokenItem(token)
                }
                // Copying the finished sum only after the loop means the header never shows a
                // partial total from this pass.
                mViewModel.getTotalBalanceState().value = mViewModel.getTotalBalance()
            }
        }
    }
    // Show the switch block chain dialog
    val showSwitchBlockChainSheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The three sheet states are remembered outside the conditionals so each keeps its state while
    // its sheet is hidden and shown again.
    val  showReceiveChainSheet= rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val showAddTokenChainSheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The switch dialog needs both the visibility flag and a non-null current chain, which it uses
    // as the preselected entry.
    if (showSwitchChainBottomSheet.value) {
        StableConfig.currentBlockChain
            ?.let {
                SwitchBlockChainDialog(
                    mViewModel = mViewModel,
                    blockChainList = mViewModel.getShowChainList().value,
                    selectedChain = it,
                    switchSheetState = showSwitchBlockChainSheet,
                    onDismissRequest = {
                        // Apply only when the chosen chain differs from the current one
                        mViewModel.getCurrentChain()?.let { chain ->
                            if (chain.chainFlag != StableConfig.currentBlockChain!!.chainFlag) {
                                // On dismiss the chain held in the view model is applied only if
                                // its chainFlag differs from the configured chain's; if the view
                                // model holds none, nothing changes.
                                mViewModel.switchToCurrentChain()
                            }
                        }
                    },
                    selectChainClick = {
                        mViewModel.setCurrentChain(it)
                        mViewModel.setSwitchChainSheetVisible(false)

                        // Apply only when the chosen chain differs from the current one
                        if (it.chainFlag != StableConfig.currentBlockChain!!.chainFlag) {
                            // A tap records the chain and hides the sheet first, then switches
                            // only on a different chainFlag, so picking the current chain just
                            // closes the sheet.
                            mViewModel.switchToCurrentChain()
                        }
                    }
                )
            }
    }

    // Show the receive bottom sheet
    if (showReceiveBottomSheet.value && StableConfig.currentBlockChain != null) {
        // The receive sheet is also skipped while no current chain is configured, even if its flag
        // is true.
        ReceiveBottomSheet(receiveSheetState = showReceiveChainSheet)
    }

    // Show the add token bottom sheet
    if (showAddTokenBottomSheet.value && StableConfig.currentBlockChain != null) {

        // Same rule as the receive sheet: the flag alone is not enough without a current chain.
        AddTokenBottomSheet(addTokenSheetState = showAddTokenChainSheet)
    }
}

/**
 * Renders one token row: icon, symbol, formatted balance and its value at the token's price; it
 * fetches MainViewModel from the activity's store instead of taking it as a parameter.
 */
@Composable
private fun TokenItem(tokenBean: TokenTable) {
    val mViewModel: MainViewModel = viewModel(LocalContext.current as ComponentActivity)
    val mActivity = LocalContext.current as Activity
    val customModifier = Modifier
        .height(64.dp)
        .fillMaxWidth()
        .clickable {
        // The click action is passed through checkChainReady rather than run directly.
        mViewModel.checkChainReady {
            // The detail action is handed to checkChainReady as a lambda instead of being invoked
            // here.
            OpenAssetDetailAction(mViewModel, mActivity, tokenBean)()
        }
    }
    ConstraintLayout(
        modifier = customModifier
    ) {
        // Icon, symbol, balance and value references; the symbol is stretched between the icon and
        // the balance column.
        val (coin, coinName, coinAssets, assetsPrice) = createRefs()
        // While loading, and on failure, the wallet manager's active light icon is shown in place
        // of the token image.
        AsyncImage(
            model = tokenBean.img,
            contentDescription = null,
            placeholder = painterResource(getWalletManager().activeIcon.lightIcon),
            error = painterResource(getWalletManager().activeIcon.lightIcon),
            modifier = Modifier
                .constrainAs(coin) {
                    start.linkTo(parent.start)
                    centerVerticallyTo(parent)
                }
                .size(28.dp)
        )

        StableText(
            modifier = Modifier
                .constrainAs(coinName) {
                    start.linkTo(coin.end)
                    end.linkTo(coinAssets.start)
                    // The symbol is centered vertically while the balance and value stack from the
                    // top, so the symbol sits beside both lines.
                    centerVerticallyTo(parent)
                },
            text = tokenBean.symbol,
            style = itemTextStyle(MaterialTheme.colorScheme),
            fontFamily = FontFamily(Font(R.font.inter_regular)),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // Same inputs and blank-to-"0.00" substitution as the summing loop in WalletContent, so
        // this row and the total agree.
        val balanceShow = BalanceFormatter.formatBalance(
            tokenBean.balance.ifBlank { "0.00" },
            tokenBean.decimals,
            tokenBean.point
        )
        StableText(
            modifier = Modifier.constrainAs(coinAssets) {
                end.linkTo(parent.end)
                // The balance sits at the top right; the value below aligns its end edge to the
                // balance.
                top.linkTo(parent.top)
            },
            overflow = TextOverflow.Ellipsis,
            text = balanceShow,
            style = itemTextStyle(MaterialTheme.colorScheme)
        )

        // Value of the balance at the token's price
        val balancePrice = CurrencyConverter.calculateValue(tokenBean.price, balanceShow)

        // The computed value is reported to the view model on every composition of this row, not
        // only when the token changes.
        mViewModel.updateTokenPrice(balancePrice, tokenBean)

        // The running total and totalBalanceState are computed by the list that hosts the items.

        val priceShow = CurrencyConverter.formatValue(balancePrice)

        // The value is capped at 130dp and ellipsized, so long amounts are cut rather than pushing
        // into the symbol.
        StableText(
            modifier = Modifier
                .constrainAs(assetsPrice) {
                    top.linkTo(coinAssets.bottom)
                    end.linkTo(coinAssets.end)
                }
                .widthIn(max = 130.dp),
            overflow = TextOverflow.Ellipsis,
            text = priceShow,
            color = MaterialTheme.colorScheme.onSecondary,
            fontSize = 14.sp
        )
    }
}
