/*
 * Decides where the app goes after the splash screen. getWallet fetches the wallet address in the
 * background and then stores and reports it. launchNextScreen reads that stored address, so it
 * should run after the completion fires. It opens MainActivity for a non-blank address and
 * StartActivity otherwise, skipping either one when it already forms the base of the top task.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.ext.launch
import ai.lorrenex.ui.activity.MainActivity
import ai.lorrenex.ui.activity.StartActivity
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class SplashViewModel : BaseViewModel() {
    private var walletJob: Job? = null

    private var walletAddress: String? = null

    fun getWallet(useCache: Boolean, completion: (address: String?) -> Unit) {
        walletJob = launch({
            getWalletManager().getWalletAddress()
        }, isShowLoading = false, isShowErrorMsg = false) {
            // The one-second pause comes after the fetch finishes, holding the splash on screen
            // before completion runs.
            delay(1000)
            walletAddress = it
            completion(walletAddress)
        }
    }

    private fun isActivityRunning(context: Context, activityClassName: String?): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the single most recent task is inspected, so an activity at the base of an older
        // task counts as not running.
        val tasks = activityManager.getRunningTasks(1)!!
        for (task in tasks) {
            if (task.baseActivity?.className == activityClassName) {
                return true
            }
        }
        return false
    }

    fun isAppRunning(context: Context): Boolean {
        // True when either screen is the base of the top task.
        val mainActive = isActivityRunning(context, MainActivity::class.java.name)
        val startActive = isActivityRunning(context, StartActivity::class.java.name)
        return mainActive || startActive
    }

    fun launchNextScreen(activity: Activity) {
        // Null, empty and whitespace-only addresses all lead to StartActivity.
        if (walletAddress != null && walletAddress?.isNotBlank() == true) {
            // Check if MainActivity is already running
            if (!isActivityRunning(activity, MainActivity::class.java.name)) {
                activity.startActivity(Intent(activity, MainActivity::class.java))
            }
        } else {
            // Check if StartActivity is already running
            if (!isActivityRunning(activity, StartActivity::class.java.name)) {
                activity.startActivity(Intent(activity, StartActivity::class.java))
            }
        }
        // The fade and finish happen even when no activity was started because the target was
        // already running.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        activity.finish()
    }
}
