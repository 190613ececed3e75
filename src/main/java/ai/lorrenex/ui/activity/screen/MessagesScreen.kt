/*
 * Shows a two-tab message list that switches between messages awaiting the user's approval and the
 * user's own requests, and opens a review screen when a row is tapped. MessagesScreen takes the
 * view model from the hosting activity, starts the first load once, and hands off to
 * MessagesContent. MessagesContent draws the tab row with a measured underline and wraps the
 * selected list in a pull-to-refresh container. It also starts a reload whenever the view model's
 * refreshTrigger differs from its pageIndex. MessageListView turns each MessagePreview into a
 * MessagesItem row, or shows a centred placeholder when the list is empty.
 */
package ai.lorrenex.ui.activity.screen

import ai.lorrenex.R
import ai.lorrenex.data.bean.MessagePreview
import ai.lorrenex.data.local.MessageState
import ai.lorrenex.data.local.MessageType
import ai.lorrenex.ui.activity.MessageReviewActivity
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.MessageViewModel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.wallet.aalibrary.utils.AddressUtil

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel

import com.king.ultraswiperefresh.NestedScrollMode
import com.king.ultraswiperefresh.UltraSwipeRefresh

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.ColorPalette
import unnamed.RememberRefreshState

/**
 * Each row tap starts MessageReviewActivity, passing the preview parcel inside a nested Bundle and
 * the approval flag as a separate extra, so the receiving screen must read both keys under these
 * exact names.
 */
@Composable
fun MessageListView(
    isNeedApprove: Boolean,
    activity: Activity,
    modifier: Modifier,
    messageList: List<MessagePreview>
) {
    if (messageList.isNotEmpty()) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            for (messageDetail in messageList) {
                MessagesItem(isNeedApprove, messageDetail) {
                    val intent = Intent(activity, MessageReviewActivity::class.java)
                    val bundle = Bundle().apply {
                        putParcelable("MESSAGE_PREVIEW", messageDetail)
                    }
                    intent.putExtra("BUNDLE_MESSAGE_PREVIEW", bundle)
                    intent.putExtra("MESSAGE_NEED_APPROVAL", isNeedApprove)
                    activity.startActivity(intent)
                }
            }
        }
    } else {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            StableText(text = stringResource(R.string.no_message), textColor = ColorPalette.slate, fontSize = 18.sp)
        }
    }
}

@Composable
fun ColumnScope.MessagesContent(activity: Activity, model: MessageViewModel) {

    val myMessageTypes = listOf(
        stringResource(R.string.need_my_approval),
        stringResource(R.string.my_requests),
    )
    // Holds one measured pixel width per tab, so it must have exactly as many entries as
    // myMessageTypes; a third label without a third entry would make the index write below go out
    // of bounds.
    val categoryItemWidths = remember { mutableStateListOf(0, 0) }
    val paramItemWidth = remember { mutableIntStateOf(0) }

    // The selection is stored as the localized label itself, not an index, and the content switch
    // further down matches on the same string resources.
    var selectedCategory by remember { mutableStateOf(myMessageTypes[0]) }
    val selectedIndex = myMessageTypes.indexOf(selectedCategory)
    Row(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        myMessageTypes.forEachIndexed { index, categoryItem ->
            val isSelected = index == selectedIndex
            Column(
                modifier = Modifier.wrapContentSize().clickable { }.padding(start = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Measures each tab label after layout so the underline can match its width; the
                // first tab's width is kept separately as a fallback.
                val textModifier = Modifier.padding(vertical = 6.dp).background(MaterialTheme.colorScheme.background).clickable {
                    selectedCategory = categoryItem
                }.onGloballyPositioned { layoutCoordinates ->
                    categoryItemWidths[index] = layoutCoordinates.size.width
                    if (index == 0) {
                        paramItemWidth.intValue = layoutCoordinates.size.width
                    }
                }
                StableText(
                    text = categoryItem,
                    textColor = if (isSelected) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onTertiary,
                    modifier = textModifier,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )

                // Until this tab has been measured its stored width is 0, so the underline borrows
                // the first tab's width; if that is also 0, the underline is drawn 0 dp wide for
                // that frame.
                val indicatorWidth = if (categoryItemWidths[index] > 0) {
                    with(LocalDensity.current) { categoryItemWidths[index].toDp() }
                } else {
                    with(LocalDensity.current) { paramItemWidth.intValue.toDp() }
                }
                if (isSelected) {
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
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth(), thickness = 0.5f.dp, color = MaterialTheme.colorScheme.outline
    )

    val coroutineScope: CoroutineScope = rememberCoroutineScope()
    val refreshState = RememberRefreshState.rememberState()
    val needMyApprovalRespondState = rememberScrollState()
    val myRequestRespondState = rememberScrollState()
    // Runs in the composition's coroutine scope and returns at once: it calls B(true), waits 200
    // ms, reloads with false rather than the true used for the first load, then calls B(false).
    val refresh: () -> Unit = {
        coroutineScope.launch {
            refreshState.B(true)
            delay(200)
            model.loadMessageList(false)
            refreshState.B(false)
        }
    }
    // Reload once the refresh trigger has moved past the last handled page index
    if (model.refreshTrigger.intValue != model.pageIndex && model.isLoading) {
        // Keyed on Unit, so it fires once each time this branch enters composition. Because
        // refresh() only launches the work, pageIndex is updated before the reload finishes, which
        // makes the check false on the next recomposition.
        LaunchedEffect(key1 = Unit) {
            refresh()
            model.pageIndex = model.refreshTrigger.intValue
        }
    }
    UltraSwipeRefresh(
        state = refreshState,
        onRefresh = { refresh() },
        onLoadMore = { },
        headerScrollMode = NestedScrollMode.FixedContent,
        loadMoreEnabled = false,
        headerIndicator = { },
        content = {
            when (selectedCategory) {
                // Both branches compare against the same resources used to build myMessageTypes,
                // so any selected label matches exactly one branch; each list keeps its own scroll
                // state across tab switches.
                stringResource(R.string.need_my_approval) -> {
                    MessageListView(
                        isNeedApprove = true,
                        activity = activity,
                        modifier = Modifier.fillMaxSize().verticalScroll(needMyApprovalRespondState),
                        messageList = model.needMyApprovalList,
                    )
                }
                stringResource(R.string.my_requests) -> {
                    MessageListView(
                        isNeedApprove = false,
                        activity = activity,
                        modifier = Modifier.fillMaxSize().verticalScroll(myRequestRespondState),
                        messageList = model.myRequestList
                    )
                }
            }
        }
    )
}

@Composable
fun MessagesItem(isNeedApprove: Boolean, messagePreview: MessagePreview, onclick: (MessagePreview) -> Unit) {
    // The 12 dp padding sits inside the 64 dp height, leaving 40 dp for the icon and the two text
    // lines stacked within it.
    val constraintModifier = Modifier.fillMaxWidth().height(64.dp).padding(12.dp)
    ConstraintLayout(
        modifier = constraintModifier.clickable {
            onclick(messagePreview)
        },
    ) {
        val (orderStateImage, orderNameText) = createRefs()
        // Status matching ignores case and uses substring containment, checked in order Waiting,
        // AuditApproved, AuditRejected, so the first state found in the text wins. Any status
        // matching none of them also gets the loading icon.
        Image(
            painter = if (messagePreview.status.lowercase().contains(MessageState.Waiting.state.lowercase())) {
                painterResource(R.drawable.messages_loading_icon)
            } else if (messagePreview.status.lowercase().contains(MessageState.AuditApproved.state.lowercase())) {
                painterResource(R.drawable.messages_complete_icon)
            } else if (messagePreview.status.lowercase().contains(MessageState.AuditRejected.state.lowercase())) {
                painterResource(R.drawable.messages_reject_icon)
            } else {
                painterResource(R.drawable.messages_loading_icon)
            }, contentDescription = "MessageIcon",
            modifier = Modifier.size(32.dp).constrainAs(orderStateImage) {
                start.linkTo(parent.start)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            }
        )
        // The if-expression both draws and decides: the non-manager branch emits the amount text
        // pinned top-right, then both branches yield a label resource and the address shown under
        // it. A manager-change message needs a non-null employee, because the !! throws
        // NullPointerException when it is null.
        val left = if (messagePreview.type.contains(MessageType.ChangeManager.type)) {
            Pair(R.string.change_manager, messagePreview.employee!!)
        } else {
            // The leading minus is always added, so with amount 5 and token_symbol "USDC" the row
            // reads "-5 USDC".
            StableText(
                text = "-${messagePreview.amount} ${messagePreview.token_symbol}",
                modifier = Modifier.constrainAs(createRef()) {
                    top.linkTo(parent.top)
                    end.linkTo(parent.end)
                },
                textColor = MaterialTheme.colorScheme.tertiary,
                fontSize = 16.sp
            )
            Pair(R.string.sent, messagePreview.to)
        }
        StableText(
            text = stringResource(left.first),
            modifier = Modifier.constrainAs(orderNameText) {
                start.linkTo(orderStateImage.end, margin = 8.dp)
                top.linkTo(parent.top)
            },
            textColor = MaterialTheme.colorScheme.tertiary,
            fontSize = 16.sp
        )

        // The address text aligns its start with the label above it and sits at the bottom,
        // forming the second line beside the icon.
        StableText(
            text = AddressUtil.getShowAddress(left.second),
            modifier = Modifier.constrainAs(createRef()) {
                start.linkTo(orderNameText.start)
                bottom.linkTo(parent.bottom)
            },
            textColor = MaterialTheme.colorScheme.onSecondary,
            fontSize = 14.sp
        )
    }
}

@Composable
fun MessagesScreen() {
    // Requires the composition to be hosted by a ComponentActivity; any other context makes these
    // casts throw ClassCastException.
    val context = LocalContext.current as Activity
    // The view model is scoped to the activity, so its lists and isLoading flag survive
    // recompositions of this screen.
    val viewModel: MessageViewModel = viewModel(context as ComponentActivity)
    // This guard runs during composition, so isLoading is what limits the first load to once per
    // view model. Setting it to true here also satisfies the isLoading condition that the
    // refreshTrigger check in MessagesContent depends on.
    if (!viewModel.isLoading) {
        viewModel.loadMessageList(true)
        viewModel.isLoading = true
    }
    Column(
        modifier = Modifier.padding(0.dp).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        MessagesContent(context, viewModel)
    }

}
