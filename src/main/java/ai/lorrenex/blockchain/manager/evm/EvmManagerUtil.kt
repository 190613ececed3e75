/*
 * Creates and restores EVM wallets from BIP-39 mnemonics, checks and derives addresses, and
 * fetches signed paymaster data and bundler responses from a server. A new or restored mnemonic
 * goes through deriveWallet, which expands it to a seed, walks a fixed hardened derivation path
 * via toDerivationIndices, and packs the keys and checksummed address into a WalletKeypair. The
 * network helpers share one pattern: fetch the server time, sign the JSON body with that time and
 * a random 10-character nonce, then post it. The time fetch must finish before signing. Both
 * signing methods block the calling thread with runBlocking until each step completes.
 */
package ai.lorrenex.blockchain.manager.evm

import ai.selbenex.utils.CommonUtil
import ai.lorrenex.config.stableManager
import ai.lorrenex.data.bean.ApiBundlerResponse
import ai.lorrenex.data.bean.PaymasterDataBean
import ai.lorrenex.data.bean.PaymasterExchangeRateRes
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.dbtable.Bundler
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.utils.blockchain.mnemonic.wordlists.English
import android.text.TextUtils
import android.wallet.aalibrary.AAConstantData
import android.wallet.aalibrary.accounts.UserOperation
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.web3j.crypto.Bip32ECKeyPair
import org.web3j.crypto.Keys
import org.web3j.crypto.MnemonicUtils
import org.web3j.protocol.core.Request
import org.web3j.protocol.core.Response
import org.web3j.utils.Numeric
import unnamed.BundlerHttpClient
import unnamed.Pbkdf2
import unnamed.RandomUtils
import unnamed.SignUtils
import unnamed.toJson

class EvmManagerUtil {
    /**
     * Standard BIP-44 Ethereum path: account 0, external chain, first address index.
     */
    private val derivationPath = "m/44'/60'/0'/0/0"
    /**
     * Restores a wallet from stored entropy bytes. The entropy becomes English mnemonic words, and
     * those words rebuild the same keys that createRandomWallet would derive.
     */
    fun recoverWalletFromEntropy(
        decodeByte: ByteArray,
        stableKeystore: StableKeystore,
        password: String
    ): WalletKeypair {
        val data = stableKeystore.walletCrypto.cipherparams.type
        // The `!!` turns a null mnemonic into a NullPointerException instead of returning a
        // half-built wallet.
        val words = Pbkdf2.entropyToMnemonic(decodeByte, English)!!
        val wallets = deriveWallet(words, stableKeystore.version)
        wallets.version = stableKeystore.version
        return wallets
    }

    /**
     * Turns a path string into BIP-32 child indices. A null or empty path yields an empty array,
     * so derivation stays at the master key.
     */
    private fun toDerivationIndices(derivationPath: String?): IntArray {
        val indices = ArrayList<Int>()
        if (derivationPath.isNullOrEmpty()) {
            return indices.toIntArray()
        }
        val parts = derivationPath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Starting at 1 skips the leading "m" segment. The default path therefore yields five
        // indices.
        for (i in 1 until parts.size) {
            if (parts[i].endsWith("'")) {
                // 用户输入"'"表示使用硬化派生
                val index = parts[i].substring(0, parts[i].length - 1).toInt()
                // Sets the top bit to mark a hardened child. For example "44'" becomes 0x80000000
                // or 44, which is 0x8000002C. A segment that is not a number throws
                // NumberFormatException.
                indices.add(0x80000000.toInt() or index)
            } else {
                indices.add(parts[i].toInt())
            }
        }
        return indices.toIntArray()
    }

    companion object Validator {
        fun isValidAddress(address: String?): Boolean {
            return if (TextUtils.isEmpty(address)) {
                false
            } else {
                // Accepts "0x" plus exactly 40 hex digits in any case. The EIP-55 checksum is not
                // verified, so a mixed-case address with a wrong checksum still passes.
                val pattern = Pattern.compile("^0x[a-fA-F0-9]{40}$")
                val matcher = pattern.matcher(address)
                matcher.matches()
            }
        }
    }

    fun createRandomWallet(): WalletKeypair {
        // Fresh 12-word mnemonic, derived under the version from AAConstantData.newVersion().
        val word = generateMnemonic2()
        val wallets = deriveWallet(word, AAConstantData.newVersion())
        return wallets
    }

    fun getEvmAddress(activeWallet: StableKeystore): String {
        // Picks the first chain whose type matches "evm" ignoring case. A keystore with no such
        // chain throws at the `!!`.
        val chain = activeWallet.chains.firstOrNull {
            it.chaintype.lowercase(Locale.ROOT).equals(
                "evm".lowercase(Locale.ROOT),
                ignoreCase = true
            )
        }!!
        val xAddr = addressFromPublicKey(chain.pubKey)
        return Keys.toChecksumAddress(xAddr)
    }

    private fun addressFromPublicKey(publicKey: String): String {
        // Reads the stored public key as a hex number and hashes it to an address. A malformed hex
        // string throws here.
        return Keys.toChecksumAddress(Keys.getAddress(Numeric.toBigInt(publicKey)))
    }

    fun deriveWallet(mnemonic: String, version: String): WalletKeypair {
        // BIP-39 seed with no passphrase. The mnemonic is trimmed so stray whitespace does not
        // change the seed.
        val seed = MnemonicUtils.generateSeed(mnemonic.trim().toString(), null)
        // generateEntropy rejects words outside the wordlist or a bad checksum by throwing, so an
        // invalid mnemonic fails before any keys are built.
        val entropy = MnemonicUtils.generateEntropy(mnemonic.trim().toString())
        val masterKeyPair: Bip32ECKeyPair = Bip32ECKeyPair.generateKeyPair(seed)
        val keyPair: Bip32ECKeyPair = Bip32ECKeyPair.deriveKeyPair(
            masterKeyPair,
            toDerivationIndices(derivationPath)
        )
        return WalletKeypair(
            Keys.toChecksumAddress(
                Keys.getAddress(
                    keyPair
                )
            ),
            version,
            Numeric.toHexStringNoPrefix(keyPair.publicKey),
            mnemonic,
            Numeric.toHexStringNoPrefixZeroPadded(keyPair.privateKey, 64),
            null,
            derivationPath,
            null,
            Numeric.toHexStringNoPrefix(masterKeyPair.publicKey)!!,
            version,
            hashMapOf()
        )
    }

    fun fetchPaymasterExchangeRate(
        chainId: String,
        tokenAddress: String,
        errorBack: ((Throwable) -> Unit),
        callBack: ((data: PaymasterExchangeRateRes) -> Unit),
    ): Job {
        // Runs the request on the IO pool and delivers both outcomes on the main thread. Callers
        // can cancel the returned Job.
        return CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                stableManager.getPaymasterExchangeRate(chainId, tokenAddress)
            }.onSuccess {
                withContext(Dispatchers.Main) {
                    // A reply that arrives but reports failure is turned into a Throwable carrying
                    // the server message, so errorBack handles both transport and business errors.
                    if (it.isSuccess){
                        callBack(it.data)
                    }else{
                        errorBack(Throwable(it.msg))
                    }
                }
            }.onFailure {
                withContext(Dispatchers.Main) {
                    errorBack(it)
                }
            }
        }
    }

    fun signPaymasterData(
        transaction: TransactionExtra,
        op: UserOperation,
        walletKey: String
    ): PaymasterDataBean {
        var time = ""
        // The server time must be known before the body can be signed, so this fetch blocks until
        // it completes.
        runBlocking {
            CommonUtil.createGlobalScopeAsync(block = {
                stableManager.getBundlerTime()
            }, success = {
                if (it.isSuccess) {
                    time = it.data.serverTime
                } else {
                    throw Exception(it.msg)
                }
            }).await()
        }

        // The signature covers this exact JSON text. The same body object is then sent, so it must
        // not change between signing and posting.
        val bodyJson = JsonObject()
        bodyJson.addProperty("callData", op.callData)
        bodyJson.addProperty("callGasLimit", op.callGasLimit)
        bodyJson.addProperty("initCode", op.initCode)
        bodyJson.addProperty("maxFeePerGas", op.maxFeePerGas)
        bodyJson.addProperty("maxPriorityFeePerGas", op.maxPriorityFeePerGas)
        bodyJson.addProperty("nonce", op.nonce)
        bodyJson.addProperty("preVerificationGas", op.preVerificationGas)
        bodyJson.addProperty("publicKey", walletKey)
        bodyJson.addProperty("sender", transaction.from)
        bodyJson.addProperty("tokenAddress", transaction.feeContractAddress)
        bodyJson.addProperty("verificationGasLimit", op.verificationGasLimit)
        val swNonce = SignUtils.randomString(10)
        val swSign = SignUtils.sign(
            time,
            swNonce,
            bodyJson.toJson()
        )
        var paymasterDataBean: PaymasterDataBean? = null
        runBlocking {
            CommonUtil.createGlobalScopeAsync(block = {
                stableManager.getPaymasterData(
                    swSign, time, swNonce,transaction.chain_id,
                    bodyJson
                )
            }, success = {
                if (it.isSuccess) {
                    paymasterDataBean = it.data
                } else {
                    throw Exception(it.msg)
                }
            }).await()
        }
        // Throws if the success callback never stored a result.
        return paymasterDataBean!!
    }

    private fun generateMnemonic2(): String {
        // Sixteen random bytes are 128 bits of entropy, which BIP-39 encodes as 12 words.
        val bytes = ByteArray(16)
        RandomUtils.secureRandom().nextBytes(bytes)
        return MnemonicUtils.generateMnemonic(bytes)
    }

    /**
     * Sends a JSON-RPC request either through the bundler's own signed HTTP endpoint or through
     * the request's own web3j service. The choice depends on the bundler type, compared
     * case-insensitively.
     */
    fun <R : Response<*>?> sendBundlerRequest(
        bundler: Bundler,
        request: Request<*, R>
    ): R {
        if (bundler.type.lowercase(Locale.ROOT) == "private") {
            // Private bundlers take a request signed with the server time and a nonce
            var time = ""
            runBlocking {
                CommonUtil.createGlobalScopeAsync(block = {
                    stableManager.getBundlerTime()
                }, success = {
                    if (it.isSuccess) {
                        time = it.data.serverTime
                    } else {
                        throw Exception(it.msg)
                    }
                }).await()
            }

            // The request is serialized to sorted JSON once, and that same text is both signed and
            // posted, so the signature matches the body byte for byte.
            val sortJson = SignUtils.sortedJson(request)
            val swNonce = SignUtils.randomString(10)
            val swSign = SignUtils.sign(
                time,
                swNonce,
                sortJson.toJson()
            )
            var response: R? = null
            runBlocking {
                CommonUtil.createGlobalScopeAsync(block = {
                    withContext(Dispatchers.Default) {
                        BundlerHttpClient().post(
                            bundler.url,
                            sortJson.toJson(),
                            swSign,
                            time,
                            swNonce
                        )
                    }
                }, success = {
                    if (it.isSuccessful) {
                        withContext(Dispatchers.IO) {
                            val body: ResponseBody? = it.body
                            // The reply is a wrapper whose responseData holds the raw JSON-RPC
                            // payload. A wrapper marked unsuccessful throws with its message.
                            val data: ApiBundlerResponse =
                                Gson().fromJson(body?.string(), ApiBundlerResponse::class.java)
                            if (!data.isSuccess) {
                                withContext(Dispatchers.Main) {
                                    throw Exception(data.msg)
                                }
                            }
                            var elem: JsonElement = Gson().fromJson(data.responseData, JsonElement::class.java)
                            if (elem.isJsonObject) {
                                var jsonObject: JsonObject = elem.asJsonObject
                                // A JSON-RPC error object is raised as an exception with the
                                // error's JSON text, instead of being parsed into R.
                                if (jsonObject.has("error")) {
                                    withContext(Dispatchers.Main) {
                                        throw Exception(jsonObject["error"].toString())
                                    }
                                }
                            }

                            // Deserializes into the response class the web3j Request declares, so
                            // callers get the same type as from a direct send.
                            response = Gson().fromJson(data.responseData,request.responseType)
                        }
                    } else {
                        // Closes the body of a failed HTTP reply before throwing, so the
                        // connection is released.
                        it.body?.close()
                        throw Exception(it.message)
                    }
                }).await()
            }
            return response!!
        } else {
            return if (bundler.type.lowercase(Locale.ROOT) == "public") {
                // Public bundlers, and any other type, go straight through the request's
                // configured web3j service.
                request.send()
            } else {
                request.send()
            }
        }
    }

}
