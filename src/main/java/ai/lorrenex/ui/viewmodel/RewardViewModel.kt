/*
 * Holds reward-screen state for Compose: fetchMiniAppUrl fetches a mini-app URL through
 * requestLaunch and stores it in an observable state that the UI reads via getMiniAppUrlState. A
 * plain claimed flag records the claim status, and openTelegram opens a link in one app package,
 * falling back to a store page.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.bean.MiniappurlRes
import ai.lorrenex.data.bean.RewardRes
import ai.lorrenex.ext.requestLaunch
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class RewardViewModel : BaseViewModel() {
    private val rewardState = mutableStateOf<RewardRes?>(null)
    private val miniAppUrlState = mutableStateOf<MiniappurlRes?>(null)
    private var claimed: Boolean = false
    /**
     * The flag is a plain field, not Compose state, so changing it through setClaimed does not
     * recompose the UI.
     */
    val isClaimed: Boolean get() = claimed
    fun getMiniAppUrlState(): MutableState<MiniappurlRes?> = miniAppUrlState

    fun setClaimed(value: Boolean) {
        claimed = value
    }

    fun refreshMiniAppUrl(context: Context, refresh: Boolean = true) {
        fetchMiniAppUrl(refresh)
    }

    fun fetchMiniAppUrl(refresh: Boolean) {
        // isShowLoading follows refresh, so passing false fetches without a loading indicator; on
        // success the response replaces miniAppUrlState.
        requestLaunch(
            { getStableManager().getMiniAppUrl() },
            tag = "miniappurl",
            isShowLoading = refresh,
            isShowErrorMsg = true,
            success = { res -> miniAppUrlState.value = res })
    }

    fun openTelegram(context: Activity, telegramUri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(telegramUri)).apply {
            // Pinning the package limits the intent to that one app instead of any handler for the
            // URI.
            setPackage("org.telegram.messenger")
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // Telegram not installed, open its store page instead
            val browserIntent =
                Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("https://play.google.com/store/apps/details?id=org.telegram.messenger") }
            context.startActivity(browserIntent)
        }
    }
}
