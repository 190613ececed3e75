/*
 * Shows a pull-to-refresh list of cards held by a CardsViewModel that belongs to the hosting
 * activity, and opens a card's URL in WebViewActivity when its row is tapped. CardScreen gets the
 * view model, starts one initial load guarded by the isRefreshing flag, and wraps RewardsContent
 * in an UltraSwipeRefresh whose pull gesture calls refresh again with the same coroutine scope and
 * refresh state. RewardsContent puts one CardItem per entry of cards in a vertically scrolling
 * column. The LocalContext casts assume the composition runs inside a ComponentActivity.
 */
package ai.lorrenex.ui.activity.screen

import ai.lorrenex.R
import ai.lorrenex.data.bean.CardsRes
import ai.lorrenex.ui.activity.WebViewActivity
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.CardsViewModel
import ai.lorrenex.ui.viewmodel.MainViewModel
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.king.ultraswiperefresh.NestedScrollMode
import com.king.ultraswiperefresh.UltraSwipeRefresh
import unnamed.rememberRefreshState

/**
 * Lays out one clickable row 86dp tall: an 80dp image pinned to the start edge, a one-line title
 * with up to three lines of description to its right, and a 20dp forward arrow centred at the end.
 * A tap anywhere on the row calls click.
 */
@Composable
fun CardItem(card: CardsRes, click: () -> Unit) {
    ConstraintLayout(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .height(86.dp)
            .fillMaxWidth()
            .clickable {
                click()
            },
    ){
        val (title,img) = createRefs()
        AsyncImage(
            card.img, contentDescription = null, modifier = Modifier
                .width(80.dp)
                .fillMaxHeight()
                .constrainAs(img) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                }, contentScale = ContentScale.FillBounds
        )
        StableText(
            card.title,
            Modifier.constrainAs(title) {
                top.linkTo(parent.top, margin = 12.dp)
                start.linkTo(img.end, margin = 16.dp)
                end.linkTo(parent.end, margin = 20.dp)
                // With fillToConstraints the title is exactly as wide as the gap from 16dp after
                // the image to 20dp before the end, so long titles get an ellipsis. That 20dp end
                // margin matches the arrow's 20dp width, which keeps the text from running under
                // the arrow.
                width = Dimension.fillToConstraints
            },MaterialTheme.colorScheme.tertiary, 16.sp,
            overFlow = TextOverflow.Ellipsis,
            maxLine = 1
        )
        val desRef = createRef()
        StableText(
            card.des,
            Modifier.constrainAs(desRef) {
                top.linkTo(title.bottom, margin = 2.dp)
                start.linkTo(title.start)
                end.linkTo(title.end)
                bottom.linkTo(parent.bottom,margin = 12.dp)
                width = Dimension.fillToConstraints
                // Both sizes fill their constraints. The description takes the title's horizontal
                // bounds and whatever height is left between 2dp below the title and 12dp above
                // the row's bottom.
                height = Dimension.fillToConstraints
            },
            MaterialTheme.colorScheme.onSecondary, 14.sp,overFlow = TextOverflow.Ellipsis,
            maxLine = 3
        )
        Image(painterResource(id = R.drawable.settings_forward_icon),
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .constrainAs(createRef()) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                }
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CardScreen(
    mViewModel: MainViewModel
) {
    // Using the activity as the ViewModelStoreOwner returns the same CardsViewModel instance each
    // time this screen is composed in that activity, so cards and isRefreshing outlive the screen.
    // The cast throws if the context is not a ComponentActivity.
    val  cardsViewModel = viewModel<CardsViewModel>(LocalContext.current as ComponentActivity)
    val scrollState = rememberScrollState()
    val mActivity = LocalContext.current as Activity
    val scope = rememberCoroutineScope()
    val refreshLayoutState = rememberRefreshState()
    // Load the cards only once per view model
    if (!cardsViewModel.isRefreshing){
        cardsViewModel.refresh(scope = scope, refreshState = refreshLayoutState, context = mActivity)
        // The flag is set during composition, right after refresh starts, so recompositions skip
        // this block for as long as it stays true.
        cardsViewModel.isRefreshing = true
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    StableText(
                        "Cards",
                        idBold = true,
                        modifier = Modifier
                    )
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(top = paddingValues.calculateTopPadding() + 4.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Pulling down calls refresh with the same scope and refreshLayoutState that the
            // initial load used, so both paths drive the same indicator. Load-more is disabled and
            // its callback does nothing.
            UltraSwipeRefresh(
                state = refreshLayoutState,
                onRefresh = { cardsViewModel.refresh(scope = scope, refreshState = refreshLayoutState, context = mActivity) },
                onLoadMore = { },
                modifier = Modifier.fillMaxWidth(),
                headerScrollMode = NestedScrollMode.FixedContent,
                refreshEnabled = true,
                loadMoreEnabled = false,
                headerIndicator = { _ -> ComposeRefreshHeader() }
            ) {
                // scrollState is created in CardScreen with rememberScrollState and passed down,
                // so the list's scroll position is kept across recompositions of the refresh
                // wrapper.
                RewardsContent(paddingValues, mViewModel, mActivity, cardsViewModel, scrollState)
            }
        }
    }
}

@Composable
fun RewardsContent(paddingValues: PaddingValues, mViewModel: MainViewModel, mActivity: Activity,cardsViewModel: CardsViewModel,scrollState: ScrollState) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The list reads cards directly and emits one row per entry, so an empty list gives an
        // empty column. Each row's callback captures its own card and passes that card's url to
        // WebViewActivity, with the activity as context.
        cardsViewModel.cards.forEach {
            CardItem(it){
                WebViewActivity.start(context = mActivity, url = it.url)
            }
        }
    }
}
