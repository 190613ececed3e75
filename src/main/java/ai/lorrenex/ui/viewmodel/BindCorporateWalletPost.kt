/*
 * Suspend task that waits one second, then posts sortJson to url, passing BindCorporateWalletCopy
 * and BindCorporateWalletDone as callbacks; both of these dismiss the loading dialog.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.repository.network.CorporateRequestUtil
import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class BindCorporateWalletPost(
    private val url: String,
    private val sortJson: String,
    private val activity: Activity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(1000)
        CorporateRequestUtil.instance.post(url, sortJson, BindCorporateWalletCopy, BindCorporateWalletDone(activity))
    }
}
