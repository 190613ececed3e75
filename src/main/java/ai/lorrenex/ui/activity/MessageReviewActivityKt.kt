/*
 * Builds the review screen for one message held in MessageReviewViewModel. It reads the message
 * detail, finds its blockchain by chain id, and builds a list of titled rows whose layout depends
 * on the message type. It then picks a status icon, colour and label from the status string and
 * draws a scrollable detail area with reject and approve buttons pinned below it. The view model
 * must already hold a non-null message detail when MessageReviewContent composes. The buttons read
 * the view model's processingState to decide whether they are enabled, and their clicks go back
 * through setRejectMode.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.bean.MessageDetailRes
import ai.lorrenex.data.local.DoubleRowMsgContent
import ai.lorrenex.data.local.ImageMsgContent
import ai.lorrenex.data.local.MessageReviewItemData
import ai.lorrenex.data.local.MessageState
import ai.lorrenex.data.local.MessageType
import ai.lorrenex.data.local.TextMsgContent
import ai.lorrenex.ui.customui.MessageBaseItem
import ai.lorrenex.ui.customui.StableListDividingLine
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.messageItemContentOne
import ai.lorrenex.ui.customui.messageItemContentThree
import ai.lorrenex.ui.customui.messageItemContentTwo
import ai.lorrenex.ui.viewmodel.MessageReviewViewModel
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import unnamed.ColorPalette
import unnamed.CurrencyConverter
import unnamed.TextStyles
import java.math.BigDecimal
import java.util.Locale

/**
 * Draws one full-height button with 12dp rounded corners and an 18sp label. It is disabled while
 * the view model's processingState value is true, and its content colour is the theme background
 * whether it is enabled or disabled.
 */
@Composable
fun MessageReviewButton(modifier: Modifier, text: String, buttonColor: Color, onClick: () -> Unit, mViewModel: MessageReviewViewModel) {
    TextButton(onClick = {
        onClick()
    },
        modifier = modifier.fillMaxHeight(),
        enabled = !mViewModel.processingState.value,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = buttonColor,
            contentColor = MaterialTheme.colorScheme.background,
            disabledContentColor = MaterialTheme.colorScheme.background
        ),
        interactionSource = remember { object : MutableInteractionSource {
            /**
             * Interactions go into a shared flow with one extra buffer slot that drops the oldest
             * entry on overflow. So emit never suspends, tryEmit does not fail, and a slow
             * collector sees only the newest pending interaction. emit and tryEmit below simply
             * forward to this flow.
             */
            override val interactions: MutableSharedFlow<Interaction> = MutableSharedFlow(
                extraBufferCapacity = 1,
                onBufferOverflow = BufferOverflow.DROP_OLDEST
            )

            override suspend fun emit(interaction: Interaction) {
                interactions.emit(interaction)
            }

            override fun tryEmit(interaction: Interaction): Boolean {
                return interactions.tryEmit(interaction)
            }
        } }
    ) {
        StableText(
            text = text,
            modifier = Modifier.background(Color.Transparent),
            fontSize = 18.sp,
            fontFamily = TextStyles.fontFamily()
        )
    }
}

@Composable
fun MessageReviewContent() {
    // Passing the activity as the view model owner returns the same MessageReviewViewModel
    // instance the activity holds. The cast throws if the composition's context is not a
    // ComponentActivity.
    val activity = LocalContext.current as ComponentActivity
    val mViewModel: MessageReviewViewModel = viewModel(activity)
    val res: MessageDetailRes?
    res = mViewModel.messageDetailState.value
    // Throws NullPointerException if the message detail has not been loaded yet, so callers must
    // compose this only after messageDetailState is set.
    val messageItemChinState = res!!
    // If no configured chain matches the message's chain_id, the composable returns here and draws
    // nothing, not even the status header or the buttons.
    val blockchain = StableConfig.allBlockChains.find { it.chain_id == messageItemChinState.chain_id } ?: return
    val items: List<MessageReviewItemData>
    when (messageItemChinState.type) {
        MessageType.Sent.type -> {
            // With no selected token, the fiat estimate is zero. Otherwise the token price and the
            // amount go to CurrencyConverter.convert, and a blank amount is sent as "0.00" so the
            // conversion always gets a numeric string.
            val tokenFiatRate: BigDecimal =
                if (mViewModel.selectedTokenState.value == null) BigDecimal.ZERO else
                    CurrencyConverter.convert(
                        mViewModel.selectedTokenState.value!!.price,
                        messageItemChinState.amount.ifBlank { "0.00" }
                    )
            // Sent messages get six rows. The amount row is 64dp tall and shows the amount with
            // its token symbol above an approximate fiat value prefixed by the ≈ sign.
            items = listOf(
                MessageReviewItemData(
                    title = stringResource(R.string.blockchain),
                    itemContent = ImageMsgContent(blockchain.logo, blockchain.name)
                ),
                MessageReviewItemData(
                    title = stringResource(R.string.send_to),
                    itemContent = TextMsgContent(messageItemChinState.to)
                ),
                MessageReviewItemData(
                    title = stringResource(R.string.amount),
                    itemHeight = 64.0.dp,
                    itemContent = DoubleRowMsgContent(
                        topText = "${messageItemChinState.amount} ${messageItemChinState.token_symbol}",
                        bottomText = "\u2248 ${CurrencyConverter.format(tokenFiatRate)}"
                    )
                ),
                MessageReviewItemData(
                    title = stringResource(R.string.initiator),
                    itemContent = TextMsgContent(messageItemChinState.sender_staff_name)
                ),
                MessageReviewItemData(
                    title = stringResource(R.string.approver),
                    itemContent = TextMsgContent(messageItemChinState.reviewer_staff_name)
                ),
                MessageReviewItemData(
                    title = stringResource(R.string.team),
                    itemContent = TextMsgContent(messageItemChinState.team)
                )
            )
        }
        MessageType.ChangeManager.type -> {
            // Manager-change messages get seven rows. The employee, from and to rows each show a
            // name above an email in a 64dp-tall row.
            items = listOf(
                MessageReviewItemData(
                    title = stringResource(R.string.blockchain),
                    itemContent = ImageMsgContent(blockchain.logo, blockchain.name)
                ),
                MessageReviewItemData(
                    title = stringResource(R.string.employee),
                    itemHeight = 64.dp,
                    itemContent = DoubleRowMsgContent(
                        messageItemChinState.employee,
                        messageItemChinState.employee_email
                    )
                ),
                MessageReviewItemData(
                    title = stringResource(R.string.from),
                    itemHeight = 64.dp,
                    itemContent = DoubleRowMsgContent(
                        messageItemChinState.from,
                        messageItemChinState.from_email
                    )
                ),
                MessageReviewItemData(
                    title = stringResource(R.string.to),
                    itemHeight = 64.dp,
                    itemContent = DoubleRowMsgContent(
                        messageItemChinState.to,
                        messageItemChinState.to_email
                    )
                ),
                MessageReviewItemData(
                    title = stringResource(R.string.initiator),
                    itemContent = TextMsgContent(messageItemChinState.sender_staff_name)
                ),
                MessageReviewItemData(
                    title = stringResource(R.string.approver),
                    itemContent = TextMsgContent(messageItemChinState.reviewer_staff_name)
                ),
                MessageReviewItemData(
                    title = stringResource(R.string.team),
                    itemContent = TextMsgContent(messageItemChinState.team)
                )
            )
        }
        else -> {
            // Any other message type produces no rows, so only the status header and possibly the
            // action buttons appear.
            items = listOf()
        }
    }
    val showActionButton: Boolean
    val messageStateIcon: Painter
    val messageStateColor: Color
    val messageStateText: String
    // Status matching is a case-insensitive substring test using Locale.ROOT, so results do not
    // depend on the device locale. The checks run in the order Waiting, AuditApproved,
    // AuditRejected, and the first match wins.
    if (messageItemChinState.status.lowercase(Locale.ROOT)
            .contains(MessageState.Waiting.state.lowercase(Locale.ROOT))
    ) {
        messageStateIcon = painterResource(id = R.drawable.messages_loading_icon)
        messageStateColor = ColorPalette.cyan
        messageStateText = stringResource(id = R.string.waiting)
        showActionButton = true
    } else if (messageItemChinState.status.lowercase(Locale.ROOT)
            .contains(MessageState.AuditApproved.state.lowercase(Locale.ROOT))
    ) {
        messageStateIcon = painterResource(id = R.drawable.messages_complete_icon)
        messageStateColor = ColorPalette.mint
        messageStateText = stringResource(id = R.string.audit_approved)
        showActionButton = false
    } else if (messageItemChinState.status.lowercase(Locale.ROOT)
            .contains(MessageState.AuditRejected.state.lowercase(Locale.ROOT))
    ) {
        messageStateIcon = painterResource(id = R.drawable.messages_reject_icon)
        messageStateColor = ColorPalette.peach
        messageStateText = stringResource(id = R.string.audit_rejected)
        showActionButton = false
    } else {
        // A status that matches none of the known states is shown exactly like Waiting, including
        // making the action buttons eligible to appear.
        messageStateIcon = painterResource(id = R.drawable.messages_loading_icon)
        messageStateColor = ColorPalette.cyan
        messageStateText = stringResource(id = R.string.waiting)
        showActionButton = true
    }
    // The inner column takes all the height left over through weight(1f) and scrolls on its own,
    // which keeps the button row fixed at the bottom while long details scroll.
    Column(modifier = Modifier.Companion) {
        Column(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(
                    rememberScrollState()
                )
        ) {
            // The 56dp header shows the status icon and label, both tinted with the colour chosen
            // from the status above.
            Row(
                modifier = Modifier.Companion
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = messageStateIcon,
                    contentDescription = "MessageStateIcon",
                    modifier = Modifier.Companion.size(28.dp),
                    tint = messageStateColor
                )
                StableText(
                    text = messageStateText,
                    modifier = Modifier.Companion
                        .padding(start = 10.dp)
                        .wrapContentHeight(),
                    color = messageStateColor,
                    fontSize = 24.sp
                )
            }
            StableListDividingLine()
            // Each row is drawn through MessageBaseItem. The slot content is chosen by the runtime
            // type of itemContent, and `it` is the modifier MessageBaseItem hands to the slot. A
            // content type not handled below leaves the slot empty.
            items.forEach { messageItem ->
                MessageBaseItem(title = messageItem.title, itemHeight = messageItem.itemHeight, content = {
                    when (messageItem.itemContent) {
                        is TextMsgContent -> {
                            messageItemContentOne(text = messageItem.itemContent.text, modifier = it)
                        }

                        is DoubleRowMsgContent -> {
                            messageItemContentTwo(
                                topText = messageItem.itemContent.topText,
                                bottomText = messageItem.itemContent.bottomText,
                                modifier = it
                            )
                        }

                        is ImageMsgContent -> {
                            messageItemContentThree(
                                imageUrl = messageItem.itemContent.imageUrl,
                                itemContent = messageItem.itemContent.itemContent,
                                modifier = it
                            )
                        }

                        else -> {}
                    }
                })
                // Dividers are placed by comparing the displayed title with the localized "to" and
                // "amount" strings. A divider follows the amount row for Sent messages and the to
                // row for manager changes. Sent's recipient row uses the send_to string, so it
                // only gets a divider if that string equals the "to" string.
                if (messageItem.title == stringResource(R.string.to) || messageItem.title == stringResource(R.string.amount)) {
                    StableListDividingLine()
                }
            }
        }
        if (showActionButton) {
            // The buttons appear only when the status allows action, the view model's isLoading()
            // returns true and hasCurrentUserSigned() returns false. In every other case the
            // screen has no action row.
            if (mViewModel.isLoading() && !mViewModel.hasCurrentUserSigned()) {
                Row(
                    modifier = Modifier.Companion
                        .fillMaxWidth()
                        .height(68.dp)
                        .padding(horizontal = 13.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The two buttons split the row equally through weight(1f), with 4dp padding
                    // each side of the gap. Reject calls setRejectMode(true) and approve calls
                    // setRejectMode(false); what follows from that call is left to the view model.
                    MessageReviewButton(
                        modifier = Modifier.Companion
                            .weight(1f)
                            .padding(end = 4.dp),
                        text = stringResource(R.string.reject),
                        buttonColor = ColorPalette.peach,
                        onClick = {
                            mViewModel.setRejectMode(true)
                        },
                        mViewModel = mViewModel
                    )
                    MessageReviewButton(
                        modifier = Modifier.Companion
                            .weight(1f)
                            .padding(start = 4.dp),
                        text = stringResource(R.string.approve),
                        buttonColor = ColorPalette.mint,
                        onClick = {
                            mViewModel.setRejectMode(false)
                        },
                        mViewModel = mViewModel
                    )
                }
            }
        }
    }
}
