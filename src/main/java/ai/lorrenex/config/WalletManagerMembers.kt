package ai.lorrenex.config

/**
 * The id the company-wallet backend knows this wallet by: the EVM owner address. Notices and
 * company info are looked up by it, and it is the key uploaded when binding a company wallet
 * (beside the AA address and the compressed wallet key).
 */
fun WalletManager.getClientId(): String = evmAccount

/**
 * This device's key among a company wallet's signers: the EVM owner address, placed beside the
 * manager/admin and boss keys when the 3-signer account address is computed, and uploaded as the
 * key when joining a company as staff.
 */
fun WalletManager.getLocalKey(): String = evmAccount

/** The address the company-wallet backend lists this wallet's approval messages under: the EVM owner address. */
fun WalletManager.y(): String = evmAccount
