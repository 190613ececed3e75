/*
 * Keeps the message list fetched for the current wallet in Compose state and derives two preview
 * lists from it. loadMessageList stores the result only on success, while refresh just bumps a
 * counter for observers.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.getStableManager
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.config.y
import ai.lorrenex.data.bean.MessageListRes
import ai.lorrenex.data.bean.MessagePreview
import ai.lorrenex.ext.requestLaunch

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

/**
 * Holds message list state.
 */
class MessageViewModel: BaseViewModel() {
    /**
     * Stays null until the first successful load; a failed request keeps the previous value.
     */
    private val messageListState = mutableStateOf<MessageListRes?>(null)

    /**
     * Counter bumped by [refresh] to signal that the messages should be reloaded.
     */
    val refreshTrigger = mutableIntStateOf(0)

    fun refresh() {
        refreshTrigger.intValue++
    }

    fun loadMessageList(showLoading: Boolean) {
        // The address is read once here, before the request launches.
        val userWalletAddress = getWalletManager().y()
        requestLaunch(
            block = {
                getStableManager().n(userWalletAddress)
            },
            tag = "MessageList",
            isShowLoading = showLoading,
            isShowErrorMsg = false,
            success = {
                messageListState.value = it
            }
        )
    }

    /**
     * Both getters give an empty list until something has loaded.
     */
    val needMyApprovalList: List<MessagePreview>
        get() = messageListState.value?.needMyApproval ?: emptyList()
    val myRequestList: List<MessagePreview>
        get() = messageListState.value?.myRequest ?: emptyList()

    var isLoading: Boolean = false
    var pageIndex: Int = 0
}
