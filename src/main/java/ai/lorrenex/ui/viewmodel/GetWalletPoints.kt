/*
 * Fetches the points for the current wallet by passing the keystore's compressed wallet key,
 * without its prefix, to the stable manager.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.network.BaseResponse
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.bean.PointsRes

suspend fun getWalletPoints(): BaseResponse<PointsRes> {
    val result =
        getStableManager().getPoints(StableConfig.instance.keystore.compressWalletKeyNoPrefix)
    return result
}
