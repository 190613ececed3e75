package ai.lorrenex.data.local

/**
 * 钱包管理 item
 */
data class WalletManagerItemData(
    val itemName: String,
    val clickListener: () -> Unit,
)
