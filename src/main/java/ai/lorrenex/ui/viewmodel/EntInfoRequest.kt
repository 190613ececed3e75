/*
 * Suspend request that fetches ent info for one owner address through the stable manager and
 * returns its BaseResponse unchanged.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.network.BaseResponse
import ai.lorrenex.config.getStableManager

internal class EntInfoRequest(
    private val ownerAddress: String,
) : suspend () -> BaseResponse<Any?> {
    override suspend fun invoke(): BaseResponse<Any?> {
        return getStableManager().fetchEntInfo(ownerAddress)
    }
}
