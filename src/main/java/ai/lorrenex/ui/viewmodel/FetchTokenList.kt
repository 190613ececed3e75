/*
 * Hands the chain type and id to the stable manager's getTokenList.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.config.getStableManager

internal suspend fun fetchTokenList(
    chainType: String,
    chainId: String,
) = getStableManager().getTokenList(chainType, chainId)
