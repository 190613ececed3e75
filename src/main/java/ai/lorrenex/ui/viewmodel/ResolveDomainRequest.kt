/*
 * Passes the resolution type, chain id and domain to the stable manager and returns its response
 * unchanged.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.network.BaseResponse
import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.bean.DomainResolverReq

internal suspend fun resolveDomainRequest(
    type: String,
    chainId: String,
    domain: String
): BaseResponse<DomainResolverReq> {
    return getStableManager().resolveDomain(type, chainId, domain)
}
