package ai.lorrenex.data.local.corporatewallet

/**
 * Fees and gas limits are kept as text, each empty until it is set.
 */
data class CorporateGasData(
    var maxPriorityFeePerGas: String = "",

    var maxFeePerGas: String = "",

    // 额外的 Gas 限制
    var preVerificationGas: String = "",
    var verificationGasLimit: String = "",
    /* 执行交易的 Gas 限制 */
    var callGasLimit: String = "",
)
