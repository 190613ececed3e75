package unnamed

import ai.lorrenex.data.blockchain.WalletKeypair
import ai.selbenex.utils.encryption.Base58
import ai.selbenex.utils.solana.core.TweetNaclFast
import ai.selbenex.utils.solana.core.TweetNaclKey
import org.bouncycastle.math.ec.rfc8032.Ed25519
import org.web3j.crypto.MnemonicUtils
import org.web3j.utils.Numeric
import java.security.MessageDigest

/**
 * Solana keys: the wallet keypair from a mnemonic, and associated token account addresses.
 */
object SolanaKeyUtils {
    private const val DERIVATION_PATH = "m/44'/501'/0'/0'"
    private const val TOKEN_PROGRAM_ID = "TokenkegQfeZyiNwAJbNbGKPFXCWuBvf9Ss623VQ5DA"
    private const val ASSOCIATED_TOKEN_PROGRAM_ID = "ATokenGPvbdGVxr1b2hvZbsiqW5xWH25efTNsLJA8knL"

    /**
     * BIP-39 seed (no passphrase), then SLIP-0010 ed25519 derivation along m/44'/501'/0'/0'. The
     * address is the Base58 public key, pubKey its hex form, privateKey the Base58 64-byte secret
     * key (seed then public key). version and walletKey are left for the caller to set.
     */
    fun deriveWalletKeypair(mnemonic: String): WalletKeypair {
        val seed = MnemonicUtils.generateSeed(mnemonic.trim(), null)
        val keyPair = TweetNaclFast.Signature.keyPair_fromSeed(TweetNaclKey.deriveKey(DERIVATION_PATH, seed))
        return WalletKeypair(
            address = Base58.encode(keyPair.publicKey),
            pubKey = Numeric.toHexStringNoPrefix(keyPair.publicKey),
            mnemonic = mnemonic,
            privateKey = Base58.encode(keyPair.secretKey),
            path = DERIVATION_PATH
        )
    }

    /**
     * The associated token account of owner for mint: the program address of the seeds [owner,
     * token program, mint] under the associated token program, i.e. the first bump from 255 down
     * whose SHA-256(seeds | bump | program id | "ProgramDerivedAddress") is not an ed25519 point.
     */
    fun deriveAssociatedTokenAddress(owner: String, mint: String): String {
        val seeds = listOf(Base58.decode(owner), Base58.decode(TOKEN_PROGRAM_ID), Base58.decode(mint))
        val programId = Base58.decode(ASSOCIATED_TOKEN_PROGRAM_ID)
        for (bump in 255 downTo 1) {
            val digest = MessageDigest.getInstance("SHA-256")
            seeds.forEach { digest.update(it) }
            digest.update(bump.toByte())
            digest.update(programId)
            digest.update("ProgramDerivedAddress".toByteArray())
            val address = digest.digest()
            if (!Ed25519.validatePublicKeyPartial(address, 0)) {
                return Base58.encode(address)
            }
        }
        throw IllegalStateException("Unable to find a viable program address bump seed")
    }
}
