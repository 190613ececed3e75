package ai.lorrenex.repository

import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.bean.MessageNoticeRes
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.ui.viewmodel.BindCorporateWalletPost
import ai.lorrenex.ui.viewmodel.EntInfoRequest
import ai.lorrenex.ui.viewmodel.fetchTokenList
import ai.selbenex.network.BaseResponse
import android.app.Activity
import kotlinx.coroutines.coroutineScope

/**
 * The backend calls the main screen makes, each handed to the request function that already
 * exists for it.
 */
object ApiRepository {

    suspend fun notice(clientId: String): BaseResponse<MessageNoticeRes> {
        return ai.lorrenex.ui.viewmodel.notice(clientId)
    }

    suspend fun getTokenList(chainType: String, chainId: String): BaseResponse<List<TokenTable>> {
        return fetchTokenList(chainType, chainId)
    }

    suspend fun getWalletPoints(): BaseResponse<PointsRes> {
        return ai.lorrenex.ui.viewmodel.getWalletPoints()
    }

    suspend fun entInfo(clientId: String): BaseResponse<Any?> {
        return EntInfoRequest(clientId).invoke()
    }

    suspend fun getAllBlockchains(): BaseResponse<List<BlockChainTable>> {
        return getStableManager().getBlockChains()
    }

    /** Posts the signed key upload to the company's QR URL (see BindCorporateWalletPost). */
    suspend fun bindCorporateWallet(url: String, sortJson: String, activity: Activity) {
        coroutineScope {
            BindCorporateWalletPost(url, sortJson, activity).invoke(this)
        }
    }
}
