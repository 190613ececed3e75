/*
 * Implements the Solana side of the wallet bridge: it derives keypairs from a mnemonic, turns the
 * stored hex public key into a Base58 address, reads balances and block height, and builds, signs
 * and sends transfers. Every RPC call is wrapped in runBlocking around
 * CommonUtil.createGlobalScopeAsync. Its error and success callbacks write into local variables
 * that are read once await returns, so each method blocks the calling thread until the request
 * finishes. sendTransfer runs in a fixed order: fetch a recent blockhash, assemble the
 * instructions, sign, then submit. The fee and gas overrides return constant values and make no
 * network call.
 */
package ai.lorrenex.blockchain.manager.solana

import ai.selbenex.utils.CommonUtil
import ai.selbenex.utils.encryption.Base58
import ai.selbenex.utils.solana.core.TweetNaclFast
import ai.lorrenex.blockchain.BlockChainTypes
import ai.lorrenex.data.bean.GasPriceBean
import ai.lorrenex.data.bean.PaymasterExchangeRateRes
import ai.lorrenex.data.bean.PriceTime
import ai.lorrenex.data.blockchain.Balances
import ai.lorrenex.data.blockchain.BlockNumber
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.dbtable.Bundler
import ai.lorrenex.data.dbtable.FixedTokenDTO
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.local.GasLimitResponse
import ai.lorrenex.data.local.GasPriceItem
import ai.lorrenex.data.local.NonceResponse
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.data.local.TransferResponse
import ai.lorrenex.data.solana.SolanaApiResponse
import ai.lorrenex.data.solana.SolanaBalance
import ai.lorrenex.data.solana.SolanaBlockHash
import ai.lorrenex.data.solana.SolanaBlockHeight
import ai.lorrenex.data.solana.SolanaTokenAccounts
import ai.lorrenex.data.solana.SolanaTransaction
import ai.lorrenex.data.solana.SolanaTransferAccount
import ai.lorrenex.data.solana.instrustions.SolanaCeateTokenTransfer
import ai.lorrenex.data.solana.instrustions.SolanaComputeUnitLimit
import ai.lorrenex.data.solana.instrustions.SolanaComputeUnitPrice
import ai.lorrenex.data.solana.instrustions.SolanaInitSpl
import ai.lorrenex.data.solana.instrustions.SolanaInstructionData
import ai.lorrenex.data.solana.instrustions.SolanaTokenTransfer
import ai.lorrenex.data.solana.instrustions.SolanaTransfer
import ai.lorrenex.data.solana.instrustions.SolanaTransfer2CreateSpl
import ai.lorrenex.repository.network.solana.SolanaRpcClient
import ai.lorrenex.utils.blockchain.mnemonic.wordlists.English

import com.google.gson.reflect.TypeToken
import com.google.gson.Gson

import java.lang.reflect.Type
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.util.Locale

import kotlinx.coroutines.runBlocking

import org.web3j.utils.Numeric

import unnamed.Pbkdf2
import unnamed.SolanaKeyUtils
import unnamed.LorreNexBridge

class SolanaManager : LorreNexBridge() {
    /**
     * The decrypted keystore bytes are turned into English mnemonic words, and the keypair is
     * derived from those words. The keystore's version and walletKey are then copied onto the
     * result. The !! throws if the mnemonic conversion yields null.
     */
    override fun createWalletKeypair(
        decodeByte: ByteArray,
        stableKeystore: StableKeystore,
        password: String
    ): WalletKeypair {
        val cipher = stableKeystore.walletCrypto.cipherparams.type

        // 对于solana账户，需要更换解密结果为助记词，然后根据助记词生成钱包信息
        val newParam = Pbkdf2.toMnemonic(decodeByte, English)!!
        val keypair = SolanaKeyUtils.deriveWalletKeypair(newParam)
        // wallet version
        keypair.version = stableKeystore.version
        keypair.walletKey = stableKeystore.walletKey
        return keypair
    }

    override fun estimateGasPrice(selectGas: GasPriceItem, amount: Int): BigInteger {
        return BigInteger.ZERO
    }

    override fun resolveAddress(
        activeWallet: StableKeystore,
        table: BlockChainTable?
    ): String {
        // Takes the first chain entry whose chaintype matches the Solana chain name in any case.
        // If the wallet has no Solana entry, the !! throws a NullPointerException.
        val chain = activeWallet.chains.firstOrNull { chain ->
            chain.chaintype.lowercase(Locale.ROOT)
                .equals(BlockChainTypes.SOLANA.chainName.lowercase(), true)
        }!!
        // pubKey is stored as hex, so it is decoded to raw bytes and Base58-encoded to give the
        // Solana address form.
        return Base58.encode(Numeric.hexStringToByteArray(chain.pubKey))
    }

    override fun getBalances(
        address: String,
        rpcUrl: String,
        extra: HashMap<String, String>
    ): Balances? {

        // An empty or absent CONTRACT entry selects the native balance; otherwise the value is
        // used as the token mint.
        val contractAddress :String?= extra.get("CONTRACT")
        var tokenBalance = BigInteger.valueOf(0L)
        if(contractAddress.isNullOrEmpty()){
            // The native balance comes straight from the RPC value. On failure the error callback
            // leaves the result at zero.
            runBlocking {
                CommonUtil.createGlobalScopeAsync(
                    { SolanaRpcClient.getBalance(rpcUrl, address) },
                    { e -> tokenBalance = BigInteger.ZERO },
                    { resp: SolanaApiResponse<SolanaBalance>? ->
                        tokenBalance = BigInteger.valueOf(resp!!.result!!.value)
                    }
                ).await()
            }
        }else{
            // Sums the raw integer amount of every token account the owner holds for this mint.
            // For example, accounts holding "1500" and "250" give 1750. If the request fails, the
            // error callback resets the total to zero.
            runBlocking {
                CommonUtil.createGlobalScopeAsync(
                    { SolanaRpcClient.getTokenAccountsByOwner(rpcUrl, address, contractAddress) },
                    { e -> tokenBalance = BigInteger.ZERO },
                    { resp: SolanaApiResponse<SolanaTokenAccounts>? ->
                        val amounts = resp!!.result!!.value!!
                        for (item in amounts){
                            val xxx = item.account?.data?.parsed?.info?.tokenAmount?.amount
                            // Any account without a parsed tokenAmount makes the !! throw. A
                            // non-integer string makes the BigInteger constructor throw.
                            tokenBalance = tokenBalance.add(BigInteger(xxx!!))
                        }
                    }
                ).await()
            }
        }
        return Balances(tokenBalance)

    }

    /**
     * Height is taken from the epoch info's blockHeight. On failure the number stays zero and
     * error holds the message, or an empty string if there is none.
     */
    override fun getBlockNumber(rpcUrl: String, urlType: String): BlockNumber {

        val blockNumber = BlockNumber(BigInteger.ZERO)
        runBlocking {
            CommonUtil.createGlobalScopeAsync(
                { SolanaRpcClient.getEpochInfo(rpcUrl) },
                { e -> blockNumber.error = e.errorMsg ?: "" },
                { resp: SolanaApiResponse<SolanaBlockHeight>? ->
                    blockNumber.blockNumber = BigInteger.valueOf(resp!!.result!!.blockHeight)
                }
            ).await()
        }
        return blockNumber

    }

    override fun estimateFee(
        gasPrice: PriceTime,
        gasLimit: String,
        feeToken: FixedTokenDTO
    ): BigInteger {
        return BigInteger.ZERO
    }

    override fun estimateGasLimit(
        rpcUrl: String,
        bundler: Bundler,
        feeToken: FixedTokenDTO,
        stableKeystore: StableKeystore,
        blockchainTable: BlockChainTable,
        walletAddress: String,
        token: TokenTable,
        gasPrice: PriceTime,
        res: PaymasterExchangeRateRes?
    ): GasLimitResponse {
        return GasLimitResponse("", "", "", "")
    }

    override fun getGasPrice(rpcUrl: String, chainId: String): GasPriceBean {
        return GasPriceBean(
            low = PriceTime("", "", ""),
            fast = PriceTime("", "", ""),
            standard = PriceTime("", "", "")
        )
    }

    /**
     * Builds the token entry locally without querying the mint. Symbol, name and decimals are
     * fixed whatever contractAddress is given.
     */
    override fun fetchToken(
        walletAddress: String,
        contractAddress: String,
        chainFlag: String,
        rpcUrl: String
    ): TokenTable? {
        return TokenTable.createCustomToken(
            contractAddress,
            "SOL",
            18,
            "SOL",
            walletAddress,
            chainFlag
        )
    }

    override fun requestNonce(
        ownerAddress: String,
        address: String,
        rpcUrl: String,
        version: String,
        extra: HashMap<String, Any>
    ): NonceResponse {
        return NonceResponse("0")
    }

    /**
     * Unlike createWalletKeypair, this leaves version and walletKey untouched on the derived
     * keypair.
     */
    override fun deriveKeypair(mnemonic: String, version: String): WalletKeypair {
        return SolanaKeyUtils.deriveWalletKeypair(mnemonic)
    }


    override fun sendTransfer(
        walletKeypair: WalletKeypair,
        transaction: TransactionExtra,
        rpcUrl: String,
        bundler: Bundler
    ): TransferResponse {
        val transferResponse = TransferResponse()

        // 第一步，获取最新区块哈希
        var recentHash = ""
        // Errors are swallowed here. A missing or empty blockhash leaves recentHash empty, which
        // the check below turns into an error response before any signing.
        runBlocking {
            CommonUtil.createGlobalScopeAsync(
                { SolanaRpcClient.getLatestBlockHash(rpcUrl) },
                { e -> },
                { resp: SolanaApiResponse<SolanaBlockHash>? ->
                    if(resp?.result?.value==null || resp.result?.value?.blockhash?.length==0 ){
                        return@createGlobalScopeAsync
                    }
                    recentHash = resp.result!!.value.blockhash
                }
            ).await()
        }
        if(recentHash.length == 0 ){
            transferResponse.error = "Solana Hash Error"
            return transferResponse
        }

        // 第二步，组装交易

        // 收款地址须转换 web2model
        var toAddress = transaction.splAddress
        // splAddress, when set, takes priority over the plain recipient address as the destination
        // of the instructions.
        if (toAddress.isBlank()) {
            toAddress = transaction.to
        }

        val fromFeepayer = transaction.from

        var transferAccounts: List<SolanaTransferAccount> = ArrayList<SolanaTransferAccount>()
        // data is a JSON array of SolanaTransferAccount entries, each giving a source pubkey and
        // an amount. When data is empty, the list stays empty and the token branches add no
        // transfer instructions.
        if (transaction.data.length > 0) {
            val gson = Gson()
            val type: Type =
                object : TypeToken<List<SolanaTransferAccount?>?>() {
                }.type
            transferAccounts = gson.fromJson(transaction.data, type)
        }

        // 添加密钥对
        val signers = ArrayList<TweetNaclFast.Signature.KeyPair>()
        // The Base58 private key is decoded into the secret key that TweetNaCl's
        // keyPair_fromSecretKey expects. This single keypair is the only signer.
        val kp = TweetNaclFast.Signature.keyPair_fromSecretKey(
            Base58.decode(
                walletKeypair.privateKey!!
            )
        )
        signers.add(kp)

        // 组装交易
        val instructions =
            ArrayList<SolanaInstructionData>()
        // 添加限额和价格
        if(transaction.gasLimit.toInt() != 0 && transaction.gasPrice.toLong() != 0L ){
            val computeUnits = transaction.gasLimit.toInt()
            instructions.add(SolanaComputeUnitLimit(computeUnits))

            val microLamports = transaction.gasPrice.toLong()
            instructions.add(SolanaComputeUnitPrice(microLamports))
        }
        // Three mutually exclusive cases follow. A newAccountPublicKey means creating and funding
        // a new SPL account. Otherwise, a symbol of "SOL" with no contract address means a native
        // transfer. Anything else means token transfers to toAddress.
        if(!transaction.newAccountPublicKey.isNullOrEmpty()){
            // 创建初始化 spl 账户
            val initSpl = SolanaInitSpl(toAddress)
            val createToAddress = transaction.newAccountPublicKey as String
            val createCaddress = transaction.contractAddress
            // The creation instruction receives the fee payer, the new account key, the
            // destination and the mint. It is added after SolanaInitSpl.
            val transferCreate = SolanaTransfer2CreateSpl(fromFeepayer, createToAddress, toAddress, createCaddress)
            instructions.add(initSpl)
            instructions.add(transferCreate)
            for (i in 0 until transferAccounts.size) {
                val am = transferAccounts[i].amount
                // Amounts are already in base units, and any fraction is truncated. For example,
                // "1000.9" becomes 1000. A value beyond the Long range makes toLong throw.
                val longAM =BigDecimal(am).setScale(0, RoundingMode.DOWN).toPlainString().toLong()
                val inner = SolanaCeateTokenTransfer(
                    longAM,
                    transferAccounts[i].pubkey!!,
                    transaction.newAccountPublicKey as String,
                    fromFeepayer
                )
                instructions.add(inner)
            }
        } else if(transaction.symbol == "SOL" && transaction.contractAddress.length == 0){
            // 直接进行sol转账
            val aaa = transaction.value
            // value is in whole units and is scaled by 10^decimal, then truncated. For example,
            // "0.0015" with decimal 9 gives 1500000.
            val bbb = BigDecimal(aaa).multiply(BigDecimal.TEN.pow(transaction.decimal))
                .setScale(0, RoundingMode.DOWN).toPlainString()

            val amount = bbb.toLong()
            // The native transfer is sent from transaction.from, not from the fee payer variable,
            // although both hold the same value.
            val xxxInstruction = SolanaTransfer(amount, transaction.from, toAddress)
            instructions.add(xxxInstruction)
        }
        else {
            //调用合约转账
            for (i in 0 until transferAccounts.size) {
                val am = transferAccounts[i].amount
                val longAM = BigDecimal(am).setScale(0, RoundingMode.DOWN).toPlainString().toLong()
                val inner = SolanaTokenTransfer(
                    longAM,
                    transferAccounts[i].pubkey!!,
                    toAddress,
                    fromFeepayer
                )
                instructions.add(inner)
            }
        }
        val solanaTransaction =
            SolanaTransaction()
                .createSolanaTransaction(recentHash, instructions)
        // Signing must follow assembly because the signature covers the message, which includes
        // recentHash and every instruction.
        solanaTransaction.sign(signers)
        // 第三步，发送交易
        runBlocking {
            // Submits the Base58-encoded signed transaction. The RPC result string becomes the
            // hash. An RPC error message, or a failed call's errorMsg, goes into error instead.
            CommonUtil.createGlobalScopeAsync(
                { SolanaRpcClient.sendTransaction(rpcUrl, solanaTransaction.getBase58()) },
                { e -> transferResponse.error = e.errorMsg ?: "" },
                {
                    resp ->
                    if(resp!!.error == null){
                        transferResponse.hash = resp.result!!
                    } else {
                        transferResponse.error = resp.error!!.message!!
                    }
                }
            ).await()
        }
        return transferResponse
    }

    fun getAssociatedTokenAddress(solAddress: String, mint: String): String {
        // Delegates to SolanaKeyUtils to compute the associated token address for the owner and
        // mint, with no RPC call.
        return SolanaKeyUtils.deriveAssociatedTokenAddress(solAddress, mint)
    }

}
