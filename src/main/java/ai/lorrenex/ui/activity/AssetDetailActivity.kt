/*
 * Shows one wallet token: its formatted balance, symbol and price, a three-tab transaction
 * history, and Send and Swap actions. The activity reads the token and points from its intent,
 * feeds them to AssetDetailViewModel and SendCoinViewModel, and reacts to EventBus messages,
 * scanner results and permission results. AssetDetailScreen gets the same activity-scoped send
 * view models, so a flag set by an event here opens or closes a send sheet there. refreshTrigger
 * and pageLimit link onResume with TransactionListViewRefresh: while they differ, the full list
 * reloads from page 1 and resuming shows a success toast.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseLockActivity
import ai.lorrenex.blockchain.BlockChainTypes
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.data.bean.TransactionBean
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ui.bottomsheet.SendCoinBottomSheet
import ai.lorrenex.ui.bottomsheet.SendCoinCorporateBottomSheet
import ai.lorrenex.ui.bottomsheet.SendSolanaBottomSheet
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.TopStableAppBar
import ai.lorrenex.ui.customui.dialog.CheckDemoAccountDialog
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import ai.lorrenex.ui.viewmodel.SendCoinCorporateViewModel
import ai.lorrenex.ui.viewmodel.SendCoinViewModel
import ai.lorrenex.ui.viewmodel.SendSolanaViewModel
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ActivityUtils
import com.king.ultraswiperefresh.NestedScrollMode
import com.king.ultraswiperefresh.UltraSwipeRefresh
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshFooter
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshHeader
import com.king.ultraswiperefresh.rememberUltraSwipeRefreshState
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.BalanceFormatter
import unnamed.ClipboardHelper
import unnamed.ColorPalette
import unnamed.CurrencyConverter

/**
 * viewModel comes from BaseLockActivity, typed by the AssetDetailViewModel class passed to it, and
 * is also handed into the send view models' calls.
 */
class AssetDetailActivity : BaseLockActivity<AssetDetailViewModel>(AssetDetailViewModel::class.java) {

    /**
     * Composes the asset screen, then the demo-account dialog content, in the same content area.
     */
    @Composable
    override fun InitView(mViewModel: AssetDetailViewModel) {
        AssetDetailScreen()
        CheckDemoAccountDialog.CheckDemoAccountDialogContent()
    }

    /**
     * Created on first use from the activity's ViewModelProvider. AssetDetailScreen asks for the
     * same class with the activity as store owner, so both get one shared instance.
     */
    val sendCoinViewModel by lazy {
        ViewModelProvider(this@AssetDetailActivity)[SendCoinViewModel::class.java]
    }
    val corporateViewModel by lazy {
        ViewModelProvider(this@AssetDetailActivity)[SendCoinCorporateViewModel::class.java]
    }
    val solanaViewModel by lazy {
        ViewModelProvider(this@AssetDetailActivity)[SendSolanaViewModel::class.java]
    }

    /**
     * Runs on the main thread and passes points to the send view model the same way
     * onActivityReady passes the points read from the intent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventSetPointData(point: PointsRes) {
        sendCoinViewModel.onPointsLoaded(point, viewModel)
    }


    /**
     * Acts only on the TRANSACTION_SUCCESS key. It refreshes the asset view model, then resets the
     * send flow for the current chain. For EVM, a corporate wallet closes its dialog; otherwise
     * setLoading(false) runs on the plain send view model, whose loading flow is what shows
     * SendCoinBottomSheet. A null or unlisted chain type only refreshes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        if (eventData.key == "TRANSACTION_SUCCESS") {
            viewModel.refresh()
            val chainType = StableConfig.getCurrentBlockChain()?.chain_type
            when (chainType) {
                BlockChainTypes.EVM.getChainType() -> {
                    if (viewModel.isCorporateWallet2()) {
                        corporateViewModel.dismissDialog()
                    } else {
                        sendCoinViewModel.setLoading(false)
                        sendCoinViewModel.fetchWalletPoints(viewModel)
                    }
                }

                BlockChainTypes.SOLANA.getChainType() -> {
                    solanaViewModel.resetSendState()
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 101 is the scanner started in onRequestPermissionsResult. The scanned text
        // goes into displayAmount, and a missing extra sets it to an empty string.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            data?.let { it ->
                viewModel.displayAmount.value = it.getStringExtra("INTENT_SCAN") ?: ""
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Open the scanner; its result comes back with request code 101
        if (requestCode == 5501 && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            ActivityUtils.startActivityForResult(this, ScanActivity::class.java, 101)
        }
    }

    override fun onResume() {
        super.onResume()
        // A toast shows only while a reload is pending: refreshTrigger is non-zero and differs
        // from pageLimit, which TransactionListViewRefresh sets to refreshTrigger. For example,
        // refreshTrigger 2 with pageLimit 1 toasts; once the list sets pageLimit to 2, later
        // resumes stay quiet. The keystore picks the corporate or the plain message.
        if (viewModel.refreshTrigger.intValue != 0) {
            if (viewModel.refreshTrigger.intValue != viewModel.pageLimit) {
                if (StableConfig.getKeystore().isCorporateWallet()) {
                    ClipboardHelper.showToast(getString(R.string.sent_corporate_successfully))
                } else {
                    ClipboardHelper.showToast(getString(R.string.sent_successfully))
                }
            }
        }
    }

    /**
     * Android 13 and later use the typed getParcelable; older versions use the deprecated untyped
     * call.
     */
    override fun onActivityReady() {
        var token: TokenTable?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            token = intent.getBundleExtra("BUNDLE_TOKEN")?.getParcelable(
                "TOKEN", TokenTable::class.java
            )
        } else {
            token = intent.getBundleExtra("BUNDLE_TOKEN")
                ?.getParcelable("TOKEN")
        }
        // Points are null when the bundle or key is missing, and that null is passed on unchanged.
        val points = intent.getBundleExtra("BUNDLE_WALLET_POINTS_DETAIL")
            ?.getParcelable<PointsRes>(
                "WALLET_POINTS_DETAIL"
            )

        sendCoinViewModel.onPointsLoaded(points, viewModel)
        // The non-null assertion throws if BUNDLE_TOKEN or its TOKEN entry is absent from the
        // intent.
        viewModel.token = token!!
    }
}

/**
 * Builds the screen from AssetDetailViewModel's token and transaction lists. The three send view
 * models come from the activity's store, so they share state with the activity's event handlers.
 */
@Composable
fun AssetDetailScreen() {
    val mViewModel: AssetDetailViewModel = viewModel()
    val activity = LocalContext.current as ComponentActivity
    val sendCoinViewModel: SendCoinViewModel = viewModel(viewModelStoreOwner = activity)
    val sendCoinCorporateViewModel: SendCoinCorporateViewModel = viewModel(viewModelStoreOwner = activity)
    val sendSolanaViewModel: SendSolanaViewModel = viewModel(viewModelStoreOwner = activity)
    val mActivity = LocalContext.current as Activity


    // SendCoinBottomSheet is composed for as long as the send view model's loading flow is true.
    val showSendBottomSheet by sendCoinViewModel.loading.collectAsState()
    val symbol = mViewModel.token.symbol
    val img = mViewModel.token.img
    val balanceStr = BalanceFormatter.format(mViewModel.token.balance, mViewModel.token.decimals, mViewModel.token.point)


    Scaffold(topBar = {
        TopStableAppBar(
            title = symbol,
            imageUrl = img,
            defaultPainter = painterResource(getWalletManager().activeIcon.lightIcon)
        )
    }
    ){ paddingValues: PaddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = paddingValues.calculateTopPadding() + 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Bottom
            ) {
                StableText(
                    text = balanceStr,
                    color = MaterialTheme.colorScheme.tertiary,
                    fontSize = 40.sp,
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .widthIn(max = 220.dp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                StableText(
                    text = symbol,
                    color = MaterialTheme.colorScheme.tertiary,
                    fontSize = 30.sp,
                    modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 2.5.dp),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false
                )
            }
            // A null last price is formatted as 0.00.
            StableText(
                text = CurrencyConverter.format(mViewModel.token.last_price ?: "0.00"),
                color = MaterialTheme.colorScheme.onSecondary,
                fontSize = 18.sp,
                modifier = Modifier.padding(bottom = 40.dp)
            )


            // Labels double as tab keys: the selection is stored as a label, and the content below
            // is chosen by comparing that label with the same string resources.
            val tabs = listOf(
                stringResource(R.string.transactions),
                stringResource(R.string.received),
                stringResource(R.string.sent)
            )
            // Holds one measured pixel width per tab, starting at 0 until that tab has been laid
            // out.
            val tabWidths = remember {
                SnapshotStateList<Int>().apply {
                    add(0)
                    add(0)
                    add(0)
                }
            }
            // Holds the width of whichever tab was measured last, used as the underline width for
            // a tab not yet measured.
            val page = remember { mutableIntStateOf(0) }
            var selectedTab by remember { mutableStateOf(tabs[0]) }
            // Recomputed from the stored label at every recomposition; indexOf gives -1 when the
            // label matches no current tab.
            var selectedIndex = tabs.indexOf(selectedTab)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                tabs.forEachIndexed { index, tab ->
                    Column(
                        modifier = Modifier
                            .wrapContentSize()
                            .clickable { selectedTab = tab }
                            .padding(start = 12.dp), horizontalAlignment = Alignment.Start
                    ) {
                        StableText(
                            text = tab,
                            color = if (index == selectedIndex) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onTertiary,
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center,
                            softWrap = false,
                            modifier = Modifier
                                .padding(vertical = 6.dp)
                                .background(MaterialTheme.colorScheme.background)
                                .clickable { selectedTab = tab }
                                .onGloballyPositioned { coordinates ->
                                    tabWidths[index] = coordinates.size.width
                                    page.intValue = coordinates.size.width
                                }
                        )
                        // Underline width: the tab's measured width, else the fallback width
                        val indicatorWidth = if (tabWidths[index] > 0) {
                            // For example, a tab 180 px wide on a density 3 screen gives a 60.dp
                            // underline.
                            with(LocalDensity.current) { tabWidths[index].toDp() }
                        } else {
                            with(LocalDensity.current) { page.intValue.toDp() }
                        }
                        // Only the selected tab draws the 2.dp underline under its label.
                        if (index == selectedIndex) {
                            Box(
                                modifier = Modifier
                                    .height(2.dp)
                                    .width(indicatorWidth)
                                    .background(MaterialTheme.colorScheme.primary)
                            )
                        }
                    }
                }
            }
            Divider(
                modifier = Modifier.fillMaxWidth(), thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.outline
            )
            // All three list states are remembered outside the when, so each tab keeps its scroll
            // position while another tab is shown.
            val listState = rememberLazyListState()
            val listIncomingState = rememberLazyListState()
            val listOutgoingState = rememberLazyListState()
            when (selectedTab) {
                // Only the all-transactions tab has pull to refresh and load more; the other two
                // show the view model's fixed lists.
                stringResource(R.string.transactions) -> TransactionListViewRefresh(
                    Modifier.weight(1f),
                    listState,
                    mViewModel
                )
                stringResource(R.string.received) -> {
                    TransactionListView(
                        Modifier.weight(1f),
                        mViewModel.incomingTransactions,
                        listIncomingState,
                        mViewModel = mViewModel
                    )
                }
                stringResource(R.string.sent) -> TransactionListView(
                    Modifier.weight(1f),
                    mViewModel.outgoingTransactions,
                    listOutgoingState,
                    mViewModel = mViewModel
                )
            }
            // Each button takes an equal share of the width through weight, so when Swap is
            // hidden, Send fills the row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp)
                    .padding(horizontal = 20.dp)
                    .background(MaterialTheme.colorScheme.background),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // ChainDispatch is called on each composition, and the function it returns becomes
                // the click handler, built from the view models passed here.
                AssetDetailButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.send),
                    icon = painterResource(R.drawable.asset_send_icon),
                    onClick = ChainDispatch(mViewModel, sendCoinCorporateViewModel, mActivity, sendCoinViewModel, sendSolanaViewModel)
                )
                // Swap shows only for a token with a swap url, and only outside a demo account and
                // a corporate wallet.
                if (!mViewModel.token.swap_url.isNullOrEmpty() && !CheckDemoAccountDialog.isDemoAccount() && !StableConfig.getKeystore().isCorporateWallet()) {
                    AssetDetailButton(
                        modifier = Modifier.weight(1f),
                        text = stringResource(R.string.swap),
                        icon = painterResource(R.drawable.asset_swap_icon)
                    ) {
                        mViewModel.openSwapPage(mActivity)
                    }
                }

            }
        }
    }
    // The send sheets are composed after the Scaffold so they draw over it, each while its own
    // view model's condition holds.
    if(showSendBottomSheet){
        SendCoinBottomSheet(mActivity)
    }
    if(sendCoinCorporateViewModel.isDialogVisible()) {
        SendCoinCorporateBottomSheet(mActivity)
    }
    if(sendSolanaViewModel.isDataInitialized()){
        SendSolanaBottomSheet(mActivity)
    }

}

/**
 * Puts an icon in a 48.dp circle, since a 24.dp corner radius is half the size, above a label. The
 * whole column is the click target and fills the row's height.
 */
@Composable
fun AssetDetailButton(modifier: Modifier, text: String, icon: Painter, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clickable { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Column(
            modifier = Modifier
                .size(48.dp)
                .background(MaterialTheme.colorScheme.primary, shape = RoundedCornerShape(24.dp)),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Image(painter = icon, contentDescription = null, modifier = Modifier.size(24.dp))
        }
        StableText(
            text = text,
            color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 8.dp)
        )
    }
}

/**
 * Shows the given transactions. When the list is empty, it shows a centered link instead, which
 * opens the explorer through the view model.
 */
@Composable
fun TransactionListView(
    modifier: Modifier,
    data: List<TransactionBean>,
    state: LazyListState,
    mViewModel: AssetDetailViewModel
) {
    val context = LocalContext.current
    if(data.isNotEmpty()){

        LazyColumn(
            modifier = modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background),
            state = state
        ) {
            // Each row is drawn by TransactionItemContent.
            items(data.size) { index ->
                TransactionItemContent(data, mViewModel)(this, index)
            }
        }
    }else{
        // Made vertically scrollable so the empty state still reacts to drag gestures.
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .verticalScroll(
                    rememberScrollState()
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            StableText(
                text = stringResource(R.string.check_more_transactions),
                fontSize = 14.sp,
                color = ColorPalette.azure,
                modifier = Modifier.clickable {
                    mViewModel.openExplorer(context)
                },
            )
        }
    }


}

/**
 * Wraps the all-transactions list in pull to refresh and load more. The page number is kept in
 * pageState, and each load goes through loadTransactionPage.
 */
@Composable
fun TransactionListViewRefresh(
    modifier: Modifier,
    allState: LazyListState,
    mViewModel: AssetDetailViewModel
) {
    val refreshLayoutState = rememberUltraSwipeRefreshState()
    // Pages count from 1. The state object itself is handed to loadTransactionPage, so the loader
    // reads whatever page the gesture set.
    val pageState = remember { mutableIntStateOf(1) }
    var page by pageState
    val scope = rememberCoroutineScope()

    // Only launches the load and returns at once, so code after a call runs before the page
    // arrives.
    val getTransactionData: () -> Unit = {
        scope.launch {
            loadTransactionPage(mViewModel, pageState, scope, refreshLayoutState)
        }
    }

    UltraSwipeRefresh(
        state = refreshLayoutState,
        onRefresh = {
            scope.launch {
                // Sets the refreshing flag and resets to page 1 before the load starts, so the
                // loader fetches the first page. Nothing in this function clears the flag
                // afterwards.
                refreshLayoutState.isRefreshing = true
                page = 1
                getTransactionData()
            }
        },
        onLoadMore = {
            scope.launch {
                // Moves to the next page before loading; for example, from page 2 the loader is
                // asked for page 3.
                refreshLayoutState.isLoading = true
                page += 1
                getTransactionData()
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .statusBarsPadding(),
        headerScrollMode = NestedScrollMode.FixedContent,
        footerScrollMode = NestedScrollMode.FixedContent,
        refreshEnabled = true,
        loadMoreEnabled = true,
        headerIndicator = { ClassicRefreshHeader(it) },
        footerIndicator = { ClassicRefreshFooter(it) }
    ) {
        // Reuses TransactionListView with the view model's full transaction list and the scroll
        // state kept by the screen.
        TransactionListView(
            Modifier,
            mViewModel.transactions,
            allState,
            mViewModel = mViewModel
        )
    }

    // 监听事件
    if(mViewModel.refreshTrigger.intValue != mViewModel.pageLimit){
        // Entered only while refreshTrigger differs from pageLimit, and with key Unit it runs once
        // each time it enters composition. It reloads page 1 and sets pageLimit to refreshTrigger,
        // which makes the condition false so the effect leaves composition. For example,
        // refreshTrigger 3 with pageLimit 2 reloads once and sets pageLimit to 3; a later bump to
        // 4 reloads again.
        LaunchedEffect(key1 = Unit){
            refreshLayoutState.isRefreshing = true
            page = 1
            getTransactionData()
            // Set as soon as the load is launched, not when it finishes, because
            // getTransactionData returns immediately.
            mViewModel.pageLimit = mViewModel.refreshTrigger.intValue
        }
    }


}
