/*
 * Asks the stable manager for the message notice of the given owner address and returns the
 * response unchanged.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.network.BaseResponse
import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.bean.MessageNoticeRes

suspend fun notice(ownerAddress: String): BaseResponse<MessageNoticeRes> {
    return getStableManager().getMessageNotice(ownerAddress)
}
