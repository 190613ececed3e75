package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.ext.requestLaunch

import android.app.Activity

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import org.greenrobot.eventbus.EventBus

import unnamed.ToastHelper

/**
 * Points and invite-code state.
 *
 * Changes to pointsState drive recomposition directly.
 */
class PointsViewModel : BaseViewModel() {

    private var pointsState = mutableStateOf<PointsRes?>(null)

    /**
     * Fetch latest points from the API and post an EventBus event on success.
     * Does nothing when no keystore is available.
     */
    private fun fetchWalletPoints() {
        // Without a keystore nothing is requested and pointsState keeps its value.
        StableConfig.instance.getKeystoreOrNull()?.let {
           requestLaunch(
                block = {
                    getStableManager().J(StableConfig.instance.getKeystore().compressWalletKeyNoPrefix)
                },
                tag = "getWalletPoints",
                isShowLoading = true,
                isShowErrorMsg = false,
                success = {
                    pointsState.value = it
                    EventBus.getDefault().post(it)
                }
            )
        }
    }

    /**
     * Failures show a toast here, unlike the silent points fetch; success refetches points, which
     * posts the EventBus event.
     */
    fun bindInviteCode(activity: Activity, inviteCode: String) {
        requestLaunch(
            block = {
                getStableManager().B(
                    StableConfig.instance.getKeystore().compressWalletKeyNoPrefix,
                    inviteCode,
                )
            },
            isShowErrorMsg = true,
            tag ="bindInviteCode",
            isShowLoading = true,
            success = {
                ToastHelper.showToast(activity.getString(R.string.bind_invite_code_successfully))
                fetchWalletPoints()
            }
        )

    }

    /**
     * The MutableState itself is returned, so callers can write it directly and skip the EventBus
     * post.
     */
    fun getPointsState(): MutableState<PointsRes?> = pointsState

    /**
     * Apply points locally.
     * - If [res] is null, fetch from network (async).
     * - Otherwise apply [res] synchronously.
     */
    fun updatePoints(res: PointsRes?){
        // Null means fetch; pointsState changes only once that request succeeds.
        if (res == null) {
            fetchWalletPoints()
        } else {
            // A value applied here is not posted to EventBus; only a network fetch posts.
            pointsState.value = res
        }
    }

}
