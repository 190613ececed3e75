package ai.lorrenex.data.local

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TransactionExtra  (
    var chain_type: String = "", // evm / solana
    var chain_id: String ="",
    var from: String = "", // 发送方的地址
    var to: String = "", // 接收方的地址
    var value: String = "0", // 交易的金额
    var gasPrice: String ="0.00", // 交易的 Gas Price
    var maxGasPrice: String ="0.00", // 交易的 Max Gas Price
    var gasLimit:String = "1", // 交易的 Gas Limit
    var contractAddress: String = "", // 合约地址
    var symbol: String = "",
    var decimal: Int = 1,
    // fee 参数
    var feeContractAddress: String ="",
    var feeSymbol: String ="",
    var feeDecimal: Int = 1,
    var feeValue: String = "0.0",
    var fixed:Int = 0,
    var nonce: String = "0",
    var data : String = "",
    var tokenAboutPrice: String = "",
    var feeAboutPrice: String = "",
    // 对应 AA 签名的 gas 属性  paymasterAndData
    var verificationGasLimit: String = "",
    var preVerificationGas: String = "",
    var callGasLimit: String = "",
    var paymasterAddress: String = "",
    var exchangeRate: String = "", // paymaster 汇率
    var tokenId: String = "",
    var newAccountPublicKey: String? = null, // solana 生成新账户地址
    var splAddress: String = "" // Solana 获取这个币的 address
): Parcelable
