/*
 * Builds the rewards screen: a scaffold with a top bar, a pull-to-refresh container and a
 * scrolling column holding one tappable reward card. rewardScreen asks the activity-scoped
 * RewardViewModel to load the mini-app link once, guarded by its claimed flag, and again on each
 * pull to refresh. showRewardsContent reads that link only when the card is tapped, then either
 * opens it or shows a retry message. showRewardItem draws the card itself and forwards taps to its
 * lambda.
 */
package ai.lorrenex.ui.activity.screen

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.MainViewModel
import ai.lorrenex.ui.viewmodel.RewardViewModel

import android.app.Activity

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.king.ultraswiperefresh.NestedScrollMode
import com.king.ultraswiperefresh.UltraSwipeRefresh

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.ClipboardHelper
import unnamed.ColorPalette
import unnamed.RememberRefreshState
import unnamed.TextStyles

/**
 * Entry composable for the screen; the caller passes MainViewModel in, while RewardViewModel is
 * fetched here from the activity.
 */
@Composable
fun rewardScreen(
    mViewModel: MainViewModel,
) {
    val context = LocalContext.current
    // The cast throws if the context is not a ComponentActivity; using the activity as owner keeps
    // one RewardViewModel shared for the activity's lifetime instead of per composable.
    val activity = context as ComponentActivity
    val mCodeViewModel: RewardViewModel = viewModel(activity)
    // Same context as above, cast to Activity for the view model calls and string lookups below.
    val localActivity = LocalContext.current as Activity

    // 初始化数据
    if (!mCodeViewModel.isClaimed) {
        // Runs during composition, so the flag is set right after; later recompositions then skip
        // this block instead of requesting the link again each time.
        mCodeViewModel.refreshMiniAppUrl(localActivity)
        mCodeViewModel.setClaimed(true)
    }
    Scaffold(topBar = {
        RewardScreenLambda2()
    }
    ) { values ->
        Column(
            modifier = Modifier
                .padding(top = values.calculateTopPadding() + 4.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val refreshState = RememberRefreshState.rememberRefreshState()
            rememberLazyListState()
            // Coroutines launched here are cancelled when this composable leaves the composition.
            val scope = rememberCoroutineScope()
            // Load-more is disabled and the header indicator is empty, so only a pull down
            // triggers onRefresh.
            UltraSwipeRefresh(
                state = refreshState,
                onRefresh = {
                    scope.launch {
                        refreshState.B(true)
                        // Waits 200 ms before reloading; if the coroutine is cancelled during the
                        // delay or the reload throws, the closing B(false) call below is skipped.
                        delay(200)
                        mCodeViewModel.refreshMiniAppUrl(localActivity,false)
                        refreshState.B(false)
                    }
                },
                onLoadMore = {},
                modifier = Modifier.fillMaxWidth(),
                headerScrollMode = NestedScrollMode.FixedContent,
                refreshEnabled = true,
                loadMoreEnabled = false,
                headerIndicator = {},
                content = {
                    showRewardsContent(values, mViewModel, localActivity, mCodeViewModel)
                }
            )
        }
    }
}
/**
 * Lays out the scrollable card list; the link check happens at tap time, so a card tapped before
 * the load finishes gets the retry message.
 */
@Composable
fun showRewardsContent(
    values: PaddingValues,
    mViewModel: MainViewModel,
    localActivity: Activity,
    mCodeViewModel: RewardViewModel,
) {
    // Outer column scrolls vertically so the cards stay reachable on short screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Column(
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // WUSD WheelSurfOrParticipate
            showRewardItem(
                stringResource(R.string.rewards_wusd_describe),
                painterResource(R.drawable.rewards_wusd_turntable)
            ) {
                // Open the mini app when a non-blank link is loaded, otherwise show a retry message
                if (mCodeViewModel.getMiniAppUrlState().value != null && !mCodeViewModel.getMiniAppUrlState().value!!.url.isBlank()) {
                    // Passes the link read from the same state that was just checked.
                    mCodeViewModel.openTelegram(
                        localActivity,
                        mCodeViewModel.getMiniAppUrlState().value!!.url
                    )
                } else {
                    // Shows the localized retry text through ClipboardHelper.
                    ClipboardHelper.showMessage(localActivity.getString(R.string.data_error_retry))
                }
            }
        }// Column Content end
    } // Column end

}
/**
 * Generic reward card: title on top, image below, whole card clickable.
 */
@Composable
fun showRewardItem(title: String, image: Painter, click: () -> Unit) {
    // The 12 dp outer padding comes before background and clickable, so that margin is neither
    // painted nor tappable.
    Column(
        modifier = Modifier
            .padding(start = 12.dp, top = 8.dp, end = 12.dp)
            .wrapContentHeight()
            .fillMaxWidth()
            .background(ColorPalette.blue, MaterialTheme.shapes.medium)
            .clickable { click.invoke() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        StableText(
            title, modifier = Modifier.padding(start = 24.dp, top = 24.dp, end = 24.dp),
            fontFamily = TextStyles.fontFamily(),
            fontSize = 18.sp,
            color = Color.Black,
        )
        // The bottom padding is applied inside the fixed 144 dp box, so the image draws in 144 by
        // 128 dp.
        Image(
            painter = image,
            contentDescription = "ItemImage",
            modifier = Modifier
                .height(144.dp)
                .width(144.dp)
                .padding(bottom = 16.dp),
        )

    }

}
