package ai.lorrenex.data.local.dapp

// 获取gasCost,Balance,以及一些其他的参数
data class GasAndBalance(
    var gasPrice: String? = null,
    var estimateGas: String="300000",
    var getBalance: String="0",
    var maxFee: String? = null,
    var maxPriorityFeePerGas: String? = null,
    var nonce: String? = null,
    var storageLimit: String? = null,
)
