package ai.lorrenex.utils.blockchain

/**
 * What a keystore's cipher text holds; stored in StableKeystore.CipherParams.type.
 */
enum class CryptoType(val value: String) {
    Mnemonic("mnemonic"),
}
