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

    var refreshing = false

    /**
     * Null until the first successful load; cards reads that as an empty list.
     */
    private val cardsState = mutableStateOf<List<CardsRes>?>(null)

    val cards: List<CardsRes>
        get() = cardsState.value ?: emptyList()

    fun loadCards(mActivity: Activity, showDialog: Boolean) {
        // Each success assigns a new list to the state, which is what lets readers recompose; the
        // loading dialog shows only when showDialog is true.
        requestAsync(
            request = {
                getStableManager().getCards()
            },
            key = "androidCards",
            showLoading = showDialog,
            checkBusiness = false,
            onSuccess = { res ->
                cardsState.value = res
            }
        )
    }

    fun refresh(scope: CoroutineScope, refreshLayoutState: UltraSwipeRefreshState, mActivity: Activity) {
        scope.launch {
            refreshLayoutState.B(true)
            delay(200L)
            loadCards(mActivity, false)
            refreshLayoutState.B(false)
        }
    }
}
