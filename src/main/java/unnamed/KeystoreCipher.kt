/*
 * Encrypts and decrypts wallet secrets with scrypt-derived keys and AES in CTR mode.
 * encryptMnemonic derives a key from the password and a random salt, then encrypts the output of
 * Pbkdf2.generateEntropy under a random IV. buildWalletCrypto packs these pieces as hex, together
 * with a MAC. decryptKeystore reads them back, derives the key again, checks the MAC and decrypts.
 * In both paths the first 16 derived bytes are the AES key and the next 16 feed computeMac.
 * encryptValue and decryptPayload form a separate pair that derive the salt, key and IV from the
 * key string alone.
 */
package unnamed

import ai.selbenex.network.AppException
import ai.lorrenex.config.WalletError
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.utils.blockchain.CryptoType
import ai.lorrenex.utils.blockchain.mnemonic.wordlists.English
import android.text.TextUtils
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Arrays
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.crypto.generators.SCrypt
import org.bouncycastle.util.encoders.Hex
import org.web3j.crypto.CipherException
import org.web3j.crypto.Hash
import org.web3j.utils.Numeric

object KeystoreCipher {
    @Throws(AppException::class)
    fun decryptKeystore(password: String, walletKeystore: StableKeystore): ByteArray {
        try {
            val walletCrypto = walletKeystore.walletCrypto

            // Destructuring is positional: it reads the first, second, fifth and sixth components,
            // the order in which buildWalletCrypto fills the WalletCrypto constructor.
            val (cipher, cipherParams, _, _, kdfparams, macHex) = walletCrypto

            val mac = Numeric.hexStringToByteArray(macHex)
            val iv = Numeric.hexStringToByteArray(cipherParams.iv)
            val cipherText = Numeric.hexStringToByteArray(cipher)

            // The parameters are stored as strings, and toInt throws on non-numeric text, which
            // the catch below reports as the password error.
            val dklen = kdfparams.dklen.toInt()
            val n = kdfparams.n.toInt()
            val p = kdfparams.p.toInt()
            val r = kdfparams.r.toInt()
            val salt = Numeric.hexStringToByteArray(kdfparams.salt)

            // dklen must be at least 32, because the AES key takes bytes 0 to 15 and computeMac
            // reads bytes 16 to 31.
            val derivedKey = scrypt(password.toByteArray(StandardCharsets.UTF_8), salt, n, r, p, dklen)
            val derivedMac = computeMac(derivedKey, cipherText)
            // A wrong password yields a different key and so a different MAC, and this check runs
            // before any decryption.
            if (!Arrays.equals(derivedMac, mac)) {
                throw CipherException("Invalid password provided")
            }
            val encryptKey = Arrays.copyOfRange(derivedKey, 0, 16)
            val data = aesCtr(Cipher.DECRYPT_MODE, iv, encryptKey, cipherText)
            return data
        } catch (e: Exception) {
            // Every failure in the block, from malformed hex to scrypt errors or a MAC mismatch,
            // is reported as the same INVAILD_PASSWORD error.
            throw WalletError.INVAILD_PASSWORD.toException()
        }
    }

    @Throws(CipherException::class)
    fun scrypt(password: ByteArray, salt: ByteArray, n: Int, r: Int, p: Int, dkLen: Int): ByteArray {
        val scrypt = SCrypt.generate(password, salt, n, r, p, dkLen)
        return scrypt
    }

    fun randomBytes(length: Int): ByteArray {
        val result = ByteArray(length)
        // A new SecureRandom is created on each call; a length of 0 returns an empty array.
        SecureRandom().nextBytes(result)
        return result
    }

    /**
     * derivedKey needs at least 32 bytes or arraycopy throws; a 10-byte ciphertext gives a 26-byte
     * hash input.
     */
    fun computeMac(derivedKey: ByteArray, cipherText: ByteArray): ByteArray {
        // MAC input: second half of the derived key followed by the ciphertext.
        val mac = ByteArray(16 + cipherText.size)
        System.arraycopy(derivedKey, 16, mac, 0, 16)
        System.arraycopy(cipherText, 0, mac, 16, cipherText.size)

        val hash = Hash.sha3(mac)
        return hash
    }

    @Throws(CipherException::class, AppException::class)
    fun encryptMnemonic(password: String, walletKeypair: WalletKeypair): StableKeystore.WalletCrypto {
        val salt = randomBytes(32)
        // 1 shl 10 is 1024. These n, r and p values and the 32-byte length must match the fixed
        // strings stored by buildWalletCrypto, or decryptKeystore will derive a different key.
        val n = 1 shl 10
        val p = 1
        val r = 8
        val dk = scrypt(password.toByteArray(StandardCharsets.UTF_8), salt, n, r, p, 32)
        val derivedEncryptKey = dk.copyOfRange(0, 16)

        val iv = randomBytes(16)

        val cipherParams = StableKeystore.CipherParams()
        cipherParams.iv = Numeric.toHexStringNoPrefix(iv)

        val mnemonic = walletKeypair.mnemonic
        // The blank check runs only after the scrypt work above, and path must be non-null, since
        // !! throws otherwise.
        if (mnemonic.isNullOrBlank()) {
            throw WalletError.MNEMONIC_ERROR.toException()
        }
        cipherParams.type = CryptoType.Mnemonic.value
        cipherParams.extra = walletKeypair.path!!
        val encryptedMnemonic = Pbkdf2.generateEntropy(walletKeypair.mnemonic, English)
        // CTR adds no padding, so the ciphertext is as long as the generated entropy.
        val cipherText = aesCtr(Cipher.ENCRYPT_MODE, iv, derivedEncryptKey, encryptedMnemonic)

        val mac = computeMac(dk, cipherText)
        return buildWalletCrypto(walletKeypair, cipherText, cipherParams, salt, mac)
    }


    fun buildWalletCrypto(
        keyPair: WalletKeypair,
        cipherText: ByteArray,
        cipherParams: StableKeystore.CipherParams,
        salt: ByteArray,
        mac: ByteArray
    ):
            StableKeystore.WalletCrypto {
        // The settings are fixed strings, so changing the scrypt parameters in encryptMnemonic
        // needs a matching change here.
        val kdfParams = StableKeystore.KdfParams("8",
            "1",
            "1024",
            "32",
            Numeric.toHexStringNoPrefix(salt))
        return StableKeystore.WalletCrypto(Numeric.toHexStringNoPrefix(cipherText),
            cipherParams,
            "aes-128-ctr",
            "scrypt",
            kdfParams,
            Numeric.toHexStringNoPrefix(mac))
    }


    @Throws(CipherException::class)
    fun aesCtr(mode: Int, iv: ByteArray, encryptKey: ByteArray, cipherText: ByteArray): ByteArray {
        return try {
            val ivSpec = IvParameterSpec(iv)
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            val secretKeySpec = SecretKeySpec(encryptKey, "AES")
            cipher.init(mode, secretKeySpec, ivSpec)
            cipher.doFinal(cipherText)
        } catch (e: NoSuchPaddingException) {
            throw CipherException("Error performing cipher operation", e)
        } catch (e: NoSuchAlgorithmException) {
            throw CipherException("Error performing cipher operation", e)
        } catch (e: InvalidAlgorithmParameterException) {
            throw CipherException("Error performing cipher operation", e)
        } catch (e: InvalidKeyException) {
            throw CipherException("Error performing cipher operation", e)
        } catch (e: BadPaddingException) {
            throw CipherException("Error performing cipher operation", e)
        } catch (e: IllegalBlockSizeException) {
            throw CipherException("Error performing cipher operation", e)
        }
    }

    @Throws(Exception::class)
    fun encryptValue(key: String, value: String): String {
        // The salt comes from hashing the key and the IV from derived bytes 16 to 31, so the same
        // key and value always give the same hex. decryptPayload repeats this derivation to
        // reverse it.
        val saltHash: ByteArray = Hash.sha3(key.toByteArray())
        val n = 1024
        val r = 8
        val p = 1
        val dkLen = 32
        val keys: ByteArray = SCrypt.generate(key.toByteArray(), saltHash, n, r, p, dkLen)
        val encryptKey: ByteArray = Arrays.copyOf(keys, 16)
        val ivPost: ByteArray = Arrays.copyOfRange(keys, 16, 32)
        val cipher: Cipher = Cipher.getInstance("AES/CTR/NoPadding")
        val secretKeySpec: SecretKeySpec = SecretKeySpec(encryptKey, "AES")
        val ivSpec: IvParameterSpec = IvParameterSpec(ivPost)
        // 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, secretKeySpec, ivSpec)
        return Hex.toHexString(cipher.doFinal(value.toByteArray()))
    }

    @Throws(AppException::class)
    fun decryptPayload(key: String, payment: StableKeystore.Payment?): String {
        try {
            // A null payment or an empty ciphertext takes the error branch; that throw is caught
            // below and rethrown as the same error.
            if (payment != null && !TextUtils.isEmpty(payment.ciphertext)) {
                val salt: ByteArray = Hash.sha3(key.toByteArray())
                val n = 1024
                val r = 8
                val p = 1
                val dkLen = 32
                val keys: ByteArray = SCrypt.generate(key.toByteArray(), salt, n, r, p, dkLen)
                val encryptKey: ByteArray = Arrays.copyOf(keys, 16)
                val ivPost: ByteArray = Arrays.copyOfRange(keys, 16, 32)
                val cipher: Cipher = Cipher.getInstance("AES/CTR/NoPadding")
                val secretKeySpec: SecretKeySpec = SecretKeySpec(encryptKey, "AES")
                val ivSpec: IvParameterSpec = IvParameterSpec(ivPost)
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec)
                val hexString: ByteArray =
                    Numeric.hexStringToByteArray(payment.ciphertext)
                val cipherText: ByteArray = cipher.doFinal(hexString)
                // String(ByteArray) decodes UTF-8, which matches the UTF-8 toByteArray used in
                // encryptValue.
                return String(cipherText)
            } else {
                throw WalletError.PASSWORD_ENCODE_ERROR.toException()
            }
        } catch (e: Exception) {
            throw WalletError.PASSWORD_ENCODE_ERROR.toException()
        }
    }
}
