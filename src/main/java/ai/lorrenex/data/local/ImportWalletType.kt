package ai.lorrenex.data.local

/**
 * The ways a wallet can be added; each entry's comment gives its account kind.
 */
enum class ImportWalletType {
    PrivateKey,//用privateKey 导入EOA钱包
    Mnemonics,//助记词导入EOA钱包
    GoogleDrive,//从GD恢复EOA钱包
    WatchOnly,//导入“合约账户”
    DemoAccount //导入DEMO账户
}
