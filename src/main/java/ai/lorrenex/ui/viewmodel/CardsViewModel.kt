/*
 * Keeps the fetched cards in Compose state and exposes them as a list that is never null.
 * loadCards requests the cards through requestAsync and stores the result on success. refresh
 * wraps that call in a coroutine with a short pause, calling B on the swipe-refresh state before
 * and after it.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.bean.CardsRes
import ai.lorrenex.ext.requestAsync
import android.app.Activity
import androidx.compose.runtime.mutableStateOf
import com.king.ultraswiperefresh.UltraSwipeRefreshState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CardsViewModel : BaseViewModel() {

    var isRefreshing = false

    private val cardsState = mutableStateOf<List<CardsRes>?>(null)

    /**
     * Reads as an empty list until the first successful load, because cardsState starts as null.
     */
    val cards: List<CardsRes>
        get() = cardsState.value ?: emptyList()

    fun loadCards(mActivity: Activity, showDialog: Boolean) {
        // Only the success callback writes cardsState, so a failed request keeps the previous
        // cards, and no error message is shown.
        requestAsync(
            block = {
                getStableManager().getCards()
            },
            tag = "androidCards",
            isShowLoading = showDialog,
            isShowErrorMsg = false,
            success = { res ->
                cardsState.value = res
            }
        )
    }

    fun refresh(scope: CoroutineScope, refreshState: UltraSwipeRefreshState, context: Activity) {
        scope.launch {
            refreshState.B(true)
            // Waits 200 ms, then loads with showDialog false so that no loading dialog appears.
            delay(200L)
            loadCards(context, false)
            refreshState.B(false)
        }
    }
}
