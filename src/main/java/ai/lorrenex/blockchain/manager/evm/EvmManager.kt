/*
 * Runs EVM operations for ERC-4337 smart accounts. It computes account addresses from owner keys
 * and reads balances, block numbers, token metadata, nonces and fee history from a node. It
 * estimates user-operation gas with a bundler, then builds, signs and submits user operations,
 * with or without a paymaster. Every call builds its own Web3j and bundler clients from the URLs
 * it is given, and `util` is the only state the methods share. Within each send path the
 * operation's fee, gas and paymaster fields are set first and the real signature comes last,
 * because the ERC-4337 operation hash covers those fields.
 */
package ai.lorrenex.blockchain.manager.evm

import ai.selbenex.utils.CommonUtil
import ai.lorrenex.R
import ai.lorrenex.blockchain.BlockChainTypes
import ai.lorrenex.config.StringIdException
import ai.lorrenex.config.WalletError
import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.bean.GasPriceBean
import ai.lorrenex.data.bean.PaymasterExchangeRateRes
import ai.lorrenex.data.bean.PriceTime
import ai.lorrenex.data.blockchain.Balances
import ai.lorrenex.data.blockchain.BlockNumber
import ai.lorrenex.data.blockchain.EthFeeHistory
import ai.lorrenex.data.blockchain.EthMaxPriorityFeePerGas
import ai.lorrenex.data.blockchain.FeeHistory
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
import ai.lorrenex.data.local.dapp.UnsignedW3Transaction

import android.wallet.aalibrary.AAConstantData
import android.wallet.aalibrary.ContractType
import android.wallet.aalibrary.accounts.SimpleAccount
import android.wallet.aalibrary.accounts.SimpleAccountFactory
import android.wallet.aalibrary.bundler.JsonRpc2_0Bundler
import android.wallet.aalibrary.bundler.response.EstimateUserOperationGas
import android.wallet.aalibrary.bundler.response.SendUserOperation

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.util.Collections
import java.util.HashMap

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

import org.web3j.abi.datatypes.Address
import org.web3j.crypto.Keys
import org.web3j.protocol.Web3j
import org.web3j.protocol.core.DefaultBlockParameterName
import org.web3j.protocol.core.Request
import org.web3j.protocol.core.methods.request.Transaction
import org.web3j.protocol.http.HttpService
import org.web3j.tx.ClientTransactionManager
import org.web3j.utils.Convert
import org.web3j.utils.Numeric

import unnamed.ChainManager
import unnamed.DecimalFormatter
import unnamed.Erc20Contract
import unnamed.GasPriceScaler
import unnamed.PaymasterHelper
import unnamed.PrefundChecker

class EvmManager : ChainManager() {

    /**
     * Helper shared by every method for key handling, bundler request dispatch, paymaster signing
     * and exchange-rate fetching.
     */
    val util = EvmManagerUtil()

    /**
     * Each call yields a new random keypair through createRandomKeypair.
     */
    fun createWalletKeypair(): WalletKeypair = createRandomKeypair()

    fun createRandomKeypair(): WalletKeypair {
        return util.createRandomWallet()
    }

    /**
     * Restores a keypair from decoded entropy bytes plus the keystore and its password, all
     * through util.
     */
    override fun createWalletKeypair(
        decodeByte: ByteArray,
        stableKeystore: StableKeystore,
        password: String,
    ): WalletKeypair {
        return util.recoverWalletFromEntropy(decodeByte, stableKeystore, password)
    }

    /**
     * The owner (externally owned) address of the keystore. resolveAddress and the send paths use
     * it as the input to the smart-account address computation.
     */
    fun getWalletAddress(activeWallet: StableKeystore): String {
        return util.getEvmAddress(activeWallet)
    }

    /**
     * The name of the keystore's Google Drive backup file: its account address on chain, or the
     * owner address when no chain is given.
     */
    fun driveFileName(keystore: StableKeystore, chain: BlockChainTable?): String {
        // A null chain yields the owner address. Otherwise the result goes through resolveAddress,
        // so it depends on the keystore's contract type.
        return if (chain == null) getWalletAddress(keystore) else resolveAddress(keystore, chain)
    }

    /**
     * The address a dApp on dappTable's chain sees for the keystore.
     */
    fun getAddress(keystore: StableKeystore, dappTable: BlockChainTable?): String {
        return resolveAddress(keystore, dappTable)
    }

    /**
     * The provider settings for the in-page EVM provider, as JSON: the owner address.
     */
    fun getProviderConfig(keystore: StableKeystore): String {
        return org.json.JSONObject().put("address", getWalletAddress(keystore)).toString()
    }


    /**
     * Price in wei is maxPrice in gwei times i. For example, maxPrice "2.5" with i = 2 gives 2.5e9
     * × 2 = 5,000,000,000 wei. A null priceTime throws.
     */
    override fun estimateGasPrice(selectGas: GasPriceItem, i: Int): BigInteger {
        val gasPrice = Convert.toWei(selectGas.priceTime!!.maxPrice, Convert.Unit.GWEI)
            .multiply(i.toBigDecimal()).toBigInteger()
        return gasPrice
    }

    /**
     * Derives the checksummed smart-account address for the chain. V2Corporate accounts use the
     * selected corporate's owner list. V1Private and every other type use the single owner
     * address. In all branches chain must be non-null, or `chain!!` throws.
     */
    override fun resolveAddress(activeWallet: StableKeystore, chain: BlockChainTable?): String {
        if (activeWallet.aAConstantData.contractType == ContractType.V1Private.type) {
            return Keys.toChecksumAddress(
                SimpleAccountFactory.computeAccountAddress(
                    Address(
                        getWalletAddress(
                            activeWallet,
                        ),
                    ),
                    activeWallet.version,
                    chain!!.chain_id,
                ),
            )
        } else if (activeWallet.aAConstantData.contractType == ContractType.V2Corporate.type) {

            // A keystore without an EVM chain entry, or without a corporate matching
            // theSelectedCorporateName, fails with unknown_error. A null corporateList or
            // createAddressList throws instead.
            val evmChain = activeWallet.chains.find {
                it.chaintype == BlockChainTypes.EVM.chainType
            } ?: throw StringIdException(R.string.unknown_error)
            val currentCorporate =
                evmChain.corporateList!!.find { it.corporateName == activeWallet.theSelectedCorporateName }
                    ?: throw StringIdException(R.string.unknown_error)
            return Keys.toChecksumAddress(
                SimpleAccountFactory.computeAccountAddress(
                    currentCorporate.createAddressList!!.map {
                        Numeric.toBigInt(it)
                    }.sorted().map {
                        Address(it)
                    },
                    activeWallet.version,
                    chainId = chain!!.chain_id,
                ),
            )

        }
        return Keys.toChecksumAddress(
            SimpleAccountFactory.computeAccountAddress(
                Address(
                    getWalletAddress(
                        activeWallet,
                    ),
                ),
                activeWallet.version,
                chain!!.chain_id,
            ),
        )
    }

    /**
     * When extra has no non-empty "CONTRACT" entry, this reads the native balance. Otherwise it
     * reads the ERC-20 balanceOf for that contract. Node errors on the native path return a zero
     * balance carrying the message. Token-path failures surface as exceptions. Both paths block
     * the calling thread until the node answers.
     */
    override fun getBalances(
        address: String,
        rpcUrl: String,
        extra: HashMap<String, String>,
    ): Balances {
        val contractAddress = extra["CONTRACT"]
        val web3j = Web3j.build(HttpService(rpcUrl))
        if (contractAddress.isNullOrEmpty()) {
            //如果,合约地址 为空 查主币
            val ethGetBalance = web3j.ethGetBalance(
                Numeric.prependHexPrefix(address),
                DefaultBlockParameterName.LATEST,
            ).sendAsync().get()
            if (ethGetBalance.error != null) {
                return Balances(BigInteger.ZERO, error = ethGetBalance.error.message)
            } else {
                return Balances(ethGetBalance.balance)
            }
        } else {
            // The ClientTransactionManager is given the queried address, which serves as the
            // `from` of the read-only balanceOf call.
            val tokenContract = Erc20Contract.load(contractAddress, web3j, ClientTransactionManager(web3j, address))
            val tokenBalance = tokenContract.balanceOf(Address(address))
            val balanceInt = BigInteger(tokenBalance.value.toString())
            return Balances(balanceInt)
        }
    }


    override fun getBlockNumber(rpcUrl: String, urlType: String): BlockNumber {

        val web3j: Web3j = Web3j.build(HttpService(rpcUrl))
        // The node URL is wrapped in a Bundler so the plain eth_blockNumber request can go through
        // util.sendBundlerRequest. A null block number in the reply throws on `!!`.
        val bundler = Bundler(rpcUrl, "", urlType, "")
        val sendRequest = web3j.ethBlockNumber()
        val sendRequestResponse = util.sendBundlerRequest(bundler, sendRequest)
        val block = sendRequestResponse.blockNumber
        return BlockNumber(block!!)
    }


    /**
     * Builds the three fee tiers. It asks eth_feeHistory for the last 2 blocks with no reward
     * percentiles. Per the standard, baseFeePerGas then holds 3 entries, the last being the next
     * block's base fee. It also asks eth_maxPriorityFeePerGas for the tip. All values are
     * converted to gwei strings before scaling.
     */
    override fun getGasPrice(rpcUrl: String, chainId: String): GasPriceBean {
        val httpService = HttpService(rpcUrl)
        val result =
            Request(
                "eth_feeHistory",
                mutableListOf(2, "latest", emptyList<Double>()),
                httpService,
                EthFeeHistory::class.java,
            ).send()
        val priorityFeeResult =
            Request(
                "eth_maxPriorityFeePerGas",
                Collections.emptyList<Any>(),
                httpService,
                EthMaxPriorityFeePerGas::class.java,
            ).send()
        // If eth_maxPriorityFeePerGas fails, the tip falls back to 1 gwei.
        var basePriorityFeePerGas = BigDecimal.ONE
        if (!priorityFeeResult.hasError()) {
            // Wei to gwei, kept to 9 decimal places and rounded down. For example, 1500000000 wei
            // becomes 1.5.
            basePriorityFeePerGas =
                BigDecimal(priorityFeeResult.gasPrice).divide(
                    BigDecimal.TEN.pow(9),
                    9,
                    RoundingMode.DOWN,
                )
        }
        if (!result.hasError()) {
            val feeHistory = result.result as FeeHistory
            val baseFeePerGas: List<String> = feeHistory.baseFeePerGas
            // Tiers are built only when exactly three base fees come back. Any other count, or an
            // eth_feeHistory error, falls through to the throw at the end.
            if (baseFeePerGas.size == 3) {
                var pr1 =
                    BigDecimal(Numeric.decodeQuantity(baseFeePerGas[0])).divide(
                        BigDecimal.TEN.pow(9),
                        9,
                        RoundingMode.DOWN,
                    )
                var pr2 =
                    BigDecimal(Numeric.decodeQuantity(baseFeePerGas[1])).divide(
                        BigDecimal.TEN.pow(9),
                        9,
                        RoundingMode.DOWN,
                    )
                var pr3 =
                    BigDecimal(Numeric.decodeQuantity(baseFeePerGas[2])).divide(
                        BigDecimal.TEN.pow(9),
                        9,
                        RoundingMode.DOWN,
                    )

                // 排序后 pr1 最大，pr3 居中，pr2 最小
                if (pr1 < pr2) {
                    // Traced with base fees (20, 30, 25): the first swap makes pr1 = 30 and pr2 =
                    // 20, the second swap does nothing, and the third does nothing since 20 < 25.
                    val temp = pr1
                    pr1 = pr2
                    pr2 = temp
                }

                if (pr1 < pr3) {
                    val temp = pr1
                    pr1 = pr3
                    pr3 = temp
                }

                if (pr2 > pr3) {
                    val temp = pr2
                    pr2 = pr3
                    pr3 = temp
                }

                // Tiers before scaling are (tip, smallest base + tip), (tip + 1, middle base + tip
                // + 1) and (tip + 5, largest base + tip + 5). For example, tip 1.5 with bases
                // 20/25/30 gives (1.5, 21.5), (2.5, 26.5) and (6.5, 36.5), each then passed
                // through GasPriceScaler.scalePrice.
                val gasPrice1Item = PriceTime(
                    GasPriceScaler.scalePrice(basePriorityFeePerGas.stripTrailingZeros().toPlainString()),
                    GasPriceScaler.scalePrice(pr2.plus(basePriorityFeePerGas).stripTrailingZeros().toPlainString()),
                    "",
                )
                val gasPrice2Item = PriceTime(
                    GasPriceScaler.scalePrice(basePriorityFeePerGas.plus(BigDecimal.ONE).stripTrailingZeros().toPlainString()),
                    GasPriceScaler.scalePrice(pr3.plus(basePriorityFeePerGas).plus(BigDecimal.ONE).stripTrailingZeros().toPlainString()),
                    "",
                )
                val gasPrice3Item = PriceTime(
                    GasPriceScaler.scalePrice(basePriorityFeePerGas.plus(BigDecimal.valueOf(5)).stripTrailingZeros().toPlainString()),
                    GasPriceScaler.scalePrice(pr1.plus(basePriorityFeePerGas).plus(BigDecimal.valueOf(5)).stripTrailingZeros().toPlainString()),
                    "",
                )
                return GasPriceBean(
                    gasPrice1Item,
                    gasPrice2Item,
                    gasPrice3Item,
                )
            }
        }
        // Reached when eth_feeHistory errored or did not return exactly three base fees.
        throw WalletError.GAS_PRICE_ERROR.toException()
    }

    /**
     * Fee in wei is maxPrice in gwei times gasLimit. For example, maxPrice "3" with gasLimit
     * "100000" gives 3e9 × 1e5 = 3e14 wei. An empty gasLimit yields zero, and a non-numeric one
     * throws NumberFormatException.
     */
    override fun estimateFee(gasPrice: PriceTime, gasLimit: String, feeToken: FixedTokenDTO): BigInteger {
        if (gasLimit.isEmpty()) {
            return BigInteger.ZERO
        }
        val gasPrice = Convert.toWei(gasPrice.maxPrice, Convert.Unit.GWEI)
            .multiply(gasLimit.toBigDecimal()).toBigInteger()
        return gasPrice
    }


    /**
     * Estimates gas with a sample operation rather than the user's real transfer. It sends a tiny
     * amount of the token to a fixed recipient, with fees from gasPrice and paymaster data when
     * one applies. The bundler estimates that operation, and the call limit is checked against a
     * node estimate. The three limits are returned as hex strings and their decimal sum as
     * gasLimit.
     */
    override fun estimateGasLimit(
        rpcUrl: String,
        bundler: Bundler,
        feeToken: FixedTokenDTO,
        stableKeystore: StableKeystore,
        blockchainTable: BlockChainTable,
        walletAddress: String,
        token: TokenTable,
        gasPrice: PriceTime,
        paymasterRate: PaymasterExchangeRateRes?,
    ): GasLimitResponse {
        val ownerAddress = getWalletAddress(stableKeystore)
        val web3j =
            Web3j.build(HttpService(rpcUrl))
        val bundlerService = HttpService(bundler.url)
        val bundlerWeb3jReq = JsonRpc2_0Bundler(bundlerService)
        val gasLimitResponse = GasLimitResponse()
        val simpleAccount2 = SimpleAccount(web3j!!, ownerAddress, walletAddress)
        // The paymaster variant is used only when the fee token has an address and a paymaster
        // rate was supplied. The same condition gates the paymasterAndData step below.
        val op = if (feeToken.address.isNotEmpty() && paymasterRate != null) {
            simpleAccount2.paymasterTransfer(
                contract = token.address,
                to = "0x388C818CA8B9251b393131C08a736A67ccB19297",
                vault = Convert.toWei("0.0000001", Convert.Unit.GWEI).toBigInteger(),
                version = stableKeystore.version,
                feeTokenAddress = PaymasterHelper.normalizeTokenAddress(feeToken.address),
                paymasterAddress = paymasterRate.paymaster,
                approveVault = Convert.toWei(
                    "0.0000001",
                    Convert.Unit.GWEI,
                ).toBigInteger(),
                chainId = blockchainTable.chain_id,
            )
        } else {
            simpleAccount2.transfer(
                token.address,
                "0x388C818CA8B9251b393131C08a736A67ccB19297",
                Convert.toWei("0.0001", Convert.Unit.GWEI).toBigInteger(),
                stableKeystore.version,
                blockchainTable.chain_id,
            )
        }
        op.callGasLimit = "0x0"
        // gasPrice.price becomes the priority fee and gasPrice.maxPrice the fee cap, both
        // converted from gwei to wei.
        val gasPriceInt = Convert.toWei(gasPrice.price, Convert.Unit.GWEI)
        val maxFee = Convert.toWei(gasPrice.maxPrice, Convert.Unit.GWEI)
        op.maxPriorityFeePerGas =
            Numeric.toHexStringWithPrefix(gasPriceInt.toBigInteger())
        op.maxFeePerGas = Numeric.toHexStringWithPrefix(maxFee.toBigInteger())

        if (feeToken.address.isNotEmpty() && paymasterRate != null) {
            // Unsigned paymaster data (paymaster, normalized fee token, integer exchange rate) is
            // attached so the bundler's simulation includes paymaster validation.
            op.paymasterAndData = PaymasterHelper.buildPaymasterAndData(
                paymasterRate.paymaster,
                PaymasterHelper.normalizeTokenAddress(feeToken.address),
                BigDecimal(paymasterRate.exchangeRate).toBigInteger(),
            )
        }
        // A placeholder signature for the entry point and chain lets the bundler simulate
        // validation without the private key.
        op.signature =
            op.fakeSignature(
                AAConstantData.enterpoint,
                BigInteger(blockchainTable.chain_id),
            )
        // All three limits are zeroed so the bundler computes them itself.
        op.verificationGasLimit = "0x0"
        op.preVerificationGas = "0x0"
        op.callGasLimit = "0x0"
        val sendRequest =
            bundlerWeb3jReq.estimateGas(op, AAConstantData.enterpoint.toString())
        val sendRequestResponse = util.sendBundlerRequest(bundler, sendRequest)
        val infoBundler: EstimateUserOperationGas = sendRequestResponse
        // checkPrefund throws when the error reports a missing prefund. Any other bundler error is
        // absorbed and all three limits are reported as zero.
        if (infoBundler.hasError()) {
            checkPrefund(infoBundler.error.message)
            gasLimitResponse.verificationGasLimit = Numeric.toHexStringWithPrefix(
                BigInteger.valueOf(0),
            )
            gasLimitResponse.preVerificationGas = Numeric.toHexStringWithPrefix(
                BigInteger.valueOf(0),
            )
            gasLimitResponse.callGasLimit = Numeric.toHexStringWithPrefix(
                BigInteger.valueOf(0),
            )
        } else {
            val aaInfo = AAConstantData.getAAContractInfo(
                stableKeystore.version,
                blockchainTable.chain_id,
            )
            // The node estimate is a call from the factory to the owner with the operation's
            // callData, with no gas cap. If it fails, all three limits are reported as zero even
            // though the bundler succeeded.
            val getInfo = web3j.ethEstimateGas(
                Transaction(
                    aaInfo.factory.value,
                    BigInteger.ZERO,
                    BigInteger.ZERO,
                    null,
                    ownerAddress,
                    BigInteger.ZERO,
                    op.callData,
                ),
            ).sendAsync().get()
            if (getInfo.hasError()) {
                gasLimitResponse.verificationGasLimit = "0x0"
                gasLimitResponse.preVerificationGas = "0x0"
                gasLimitResponse.callGasLimit = "0x0"
            } else {

                // bundler 返回的 callGasLimit 超过节点预估值的 10 倍时，改用节点预估值的 1.5 倍
                if (infoBundler.ethEstimateUserOperationGasResult.callGasLimit
                        .compareTo(getInfo.amountUsed.multiply(BigInteger.TEN)) > 0
                ) {
                    // Traced with a node estimate of 50,000: a bundler callGasLimit of 600,000
                    // exceeds 500,000, so safeGas becomes 75,000 before scaleGasLimit. A bundler
                    // value of 400,000 would be kept and scaled instead.
                    val safeGas = BigDecimal(getInfo.amountUsed)
                        .multiply(
                            BigDecimal("1.5"),
                        )
                        .toBigInteger()
                    gasLimitResponse.callGasLimit = Numeric.toHexStringWithPrefix(
                        GasPriceScaler.scaleGasLimit(safeGas),
                    )
                } else {
                    gasLimitResponse.callGasLimit = Numeric.toHexStringWithPrefix(
                        GasPriceScaler.scaleGasLimit(infoBundler.ethEstimateUserOperationGasResult.callGasLimit),
                    )
                }

                // Verification and pre-verification gas always take the bundler's values, scaled
                // the same way.
                gasLimitResponse.verificationGasLimit = Numeric.toHexStringWithPrefix(
                    GasPriceScaler.scaleGasLimit(infoBundler.ethEstimateUserOperationGasResult.verificationGas),
                )
                gasLimitResponse.preVerificationGas = Numeric.toHexStringWithPrefix(
                    GasPriceScaler.scaleGasLimit(infoBundler.ethEstimateUserOperationGasResult.preVerificationGas),
                )
            }
        }
        // The three hex limits are summed into a decimal string. For example, 0x186a0 + 0xc350 +
        // 0x7530 = 100000 + 50000 + 30000 = "180000". When any error path ran, the sum is "0".
        gasLimitResponse.gasLimit =
            Numeric.toBigInt(gasLimitResponse.verificationGasLimit)
                .add(Numeric.toBigInt(gasLimitResponse.preVerificationGas))
                .add(Numeric.toBigInt(gasLimitResponse.callGasLimit)).toString()
        return gasLimitResponse
    }

    /**
     * Reads name, symbol and decimals from the contract through three calls, then records them as
     * a custom token for walletAddress on chainFlag. A contract that does not answer these calls
     * makes the method throw.
     */
    override fun fetchToken(
        walletAddress: String,
        contractAddress: String,
        chainFlag: String,
        rpcUrl: String,
    ): TokenTable {
        val web3j =
            Web3j.build(HttpService(rpcUrl))
        val tokenContract = Erc20Contract.load(
            contractAddress,
            web3j,
            ClientTransactionManager(
                web3j,
                contractAddress,
            ),
        )
        val tokenName: String = tokenContract.name().value as String
        val tokenSymbol: String = tokenContract.symbol().value as String
        val tokenDecimals: BigInteger = tokenContract.decimals().value as BigInteger
        val tokenX = TokenTable.createCustomToken(
            contractAddress,
            tokenSymbol,
            tokenDecimals.toInt(),
            tokenName,
            walletAddress,
            chainFlag,
        )
        return tokenX
    }


    /**
     * Reads the account nonce through SimpleAccount. A blank result sets error to an empty string
     * and leaves nonce untouched. "0x" is treated as zero. Any other value is passed on exactly as
     * SimpleAccount returned it, with no hex-to-decimal conversion.
     */
    override fun requestNonce(
        ownerAddress: String,
        address: String,
        rpcUrl: String,
        version: String,
        extra: HashMap<String, Any>,
    ): NonceResponse {
        val web3j =
            Web3j.build(
                HttpService(rpcUrl),
            )
        val simpleAccount = SimpleAccount(web3j!!, ownerAddress, address)
        val nonce = simpleAccount.nonce
        val response = NonceResponse()
        if (nonce.isBlank()) {
            response.error = ""
        } else if (nonce == "0x") {
            response.nonce = "0"
        } else {
            response.nonce = nonce
        }
        return response
    }

    /**
     * Same outcomes as requestNonce, except a hex-prefixed value is converted to decimal. For
     * example, "0x1a" becomes "26".
     */
    fun getSequenceNonce(
        ownerAddress: String,
        aaAddress: String,
        rpcUrl: String,
        version: String,
        extra: HashMap<String, Any>,
    ): NonceResponse {
        val web3j =
            Web3j.build(
                HttpService(rpcUrl),
            )
        val simpleAccount = SimpleAccount(web3j!!, ownerAddress, aaAddress)
        val nonce = simpleAccount.sequenceNumber
        val response = NonceResponse()
        if (nonce.isBlank()) {
            response.error = ""
        } else if (nonce == "0x") {
            response.nonce = "0"
        } else if (Numeric.containsHexPrefix(nonce)) {
            response.nonce = Numeric.toBigInt(nonce).toString()
        } else {
            response.nonce = nonce
        }
        return response
    }

    /**
     * Derives the keypair for a mnemonic and account version through util.
     */
    override fun deriveKeypair(mnemonic: String, version: String): WalletKeypair {
        return util.deriveWallet(mnemonic, version)
    }

    /**
     * Builds, signs and submits a transfer user operation. Gas limits are not estimated here. They
     * are copied from transaction, so it must already carry the three limits. The response holds
     * either the bundler error message or the hash the bundler returned for the user operation.
     */
    override fun sendTransfer(
        walletKeypair: WalletKeypair,
        transaction: TransactionExtra,
        rpcUrl: String,
        bundler: Bundler,
    ): TransferResponse {
        val web3j =
            Web3j.build(HttpService(rpcUrl))
        val bundlerService = HttpService(bundler.url)
        val bundlerWeb3jReq = JsonRpc2_0Bundler(bundlerService)
        val incognitoChecked = walletKeypair.address!!
        val ret = TransferResponse("")
        val fromAddress = transaction.from
        val simpleAccount =
            SimpleAccount(web3j!!, incognitoChecked, fromAddress)
        // The decimal amount is scaled by 10^decimal and truncated. For example, "1.5" with
        // decimal 6 gives 1,500,000, and digits beyond the token's precision are dropped.
        val value =
            BigDecimal(transaction.value).multiply(
                BigDecimal.TEN.pow(transaction.decimal),
            ).toBigInteger()
        val gasPrice = Convert.toWei(transaction.gasPrice, Convert.Unit.GWEI)
        val maxFee = Convert.toWei(transaction.maxGasPrice, Convert.Unit.GWEI)
        val op = if (transaction.feeContractAddress.isNotEmpty() && transaction.paymasterAddress.isNotEmpty()) {
            // The worst-case cost in wei is the summed gas limit times the fee cap.
            val gasLimit = Numeric.toBigInt(transaction.gasLimit).multiply(maxFee.toBigInteger())
            // The fee-token approval is exchangeRate / 10^feeDecimal (rounded down to feeDecimal
            // places) times the worst-case cost, plus one. For example, rate "2000000" with
            // feeDecimal 6 gives 2. With gas 200,000 at 10 gwei (2e15 wei), the approval is 4e15 +
            // 1.
            val fee = BigDecimal(transaction.exchangeRate).divide(BigDecimal.TEN.pow(transaction.feeDecimal), transaction.feeDecimal, RoundingMode.DOWN)
                .multiply(gasLimit.toBigDecimal()).toBigInteger().plus(BigInteger.ONE)
            simpleAccount.paymasterTransfer(
                contract = transaction.contractAddress,
                to = transaction.to,
                vault = value,
                version = walletKeypair.version,
                feeTokenAddress = transaction.feeContractAddress,
                paymasterAddress = transaction.paymasterAddress,
                approveVault = fee,
                chainId = transaction.chain_id,
            )
        } else {
            simpleAccount.transfer(
                transaction.contractAddress,
                transaction.to,
                value,
                walletKeypair.version,
                transaction.chain_id,
            )
        }

        // Fee fields are set before the paymaster signing and the account signature, both of which
        // receive op with these values in place.
        op.maxPriorityFeePerGas = Numeric.toHexStringWithPrefix(gasPrice.toBigInteger())
        op.maxFeePerGas = Numeric.toHexStringWithPrefix(maxFee.toBigInteger())
        op.verificationGasLimit = transaction.verificationGasLimit
        op.preVerificationGas = transaction.preVerificationGas
        op.callGasLimit = transaction.callGasLimit

        // Only the fee contract address is checked here, whereas choosing paymasterTransfer above
        // also required a paymaster address.
        if (transaction.feeContractAddress.isNotEmpty()) {
            // util signs the paymaster data from transaction, the operation and the compressed
            // wallet key. The returned paymaster, token, rate, expiry and signature bytes are
            // packed into paymasterAndData.
            val signaturePPM = util.signPaymasterData(
                transaction,
                op,
                StableKeystore.compressWalletKeyNoPrefix(walletKeypair.walletKey),
            )
            op.paymasterAndData = PaymasterHelper.buildSignedPaymasterAndData(
                signaturePPM.paymaster,
                signaturePPM.tokenAddress,
                BigDecimal(signaturePPM.exchangeRate).toBigInteger(),
                BigDecimal(signaturePPM.sigExpirationTime).toBigInteger(),
                Numeric.hexStringToByteArray(signaturePPM.signData),
            )
        }

        // The account signature is computed last, over the finished operation, for the entry point
        // and chain id.
        op.signature = op.sign(
            walletKeypair.privateKey,
            AAConstantData.enterpoint,
            BigInteger(transaction.chain_id),
        )
        val sendRequestResponse =
            util.sendBundlerRequest(bundler, bundlerWeb3jReq.sendUserOperation(op, AAConstantData.enterpoint.toString()))
        val infoBundler: SendUserOperation = sendRequestResponse
        if (infoBundler.hasError()) {
            ret.error = infoBundler.error.message
        } else {
            ret.hash = infoBundler.hash
        }
        return ret
    }

    /**
     * Throws a plain Throwable, not an Exception, when PrefundChecker recognizes the message as a
     * missing prefund. Callers catching only Exception will not see it.
     */
    fun checkPrefund(err: String?) {
        if (PrefundChecker.isMissing(err)) {
            throw Throwable("AA21 didn't pay prefund")
        }
    }

    fun fetchPaymasterExchangeRate(
        chainId: String,
        tokenAddress: String,
        errorBack: (Throwable) -> Unit,
        callBack: (PaymasterExchangeRateRes) -> Unit,
    ): Job {
        // The returned Job lets the caller cancel the fetch. The result or failure arrives through
        // the callbacks.
        return util.fetchPaymasterExchangeRate(chainId, tokenAddress, errorBack, callBack)
    }

    /**
     * Polls eth_getUserOperationByHash until the reply carries an on-chain transaction hash. Each
     * miss waits 1 second and recurses with requestNumber + 1. It gives up once a miss occurs with
     * requestNumber above 100, so from 0 there are at most 102 queries. The calling thread stays
     * blocked throughout, because each level waits in runBlocking.
     */
    fun getTransactionHash(bundler: Bundler, jsonRpc21web3j: JsonRpc2_0Bundler, hash: String, requestNumber: Int = 0): TransferResponse {
        val getHash = util.sendBundlerRequest(bundler, jsonRpc21web3j.getUserOperationByHash(hash))
        if (!getHash.hasError() && getHash.result != null && !getHash.ethEstimateUserOperationGasResult.transactionHash.isNullOrEmpty()) {
            return TransferResponse("").also {
                it.hash = getHash.ethEstimateUserOperationGasResult.transactionHash!!
            }
        } else {
            if (requestNumber > 100) {
                // The bundler's error message is used when there is one. Otherwise the fixed
                // fallback text is.
                return TransferResponse("").also { it.error = getHash.error?.message ?: "Transaction hash not available" }
            }
            // 尚未拿到交易哈希，1 秒后再查
            var transferResponse = TransferResponse("")
            runBlocking {
                CommonUtil.createGlobalScopeAsync(
                    {
                        delay(1000L)
                        getTransactionHash(bundler, jsonRpc21web3j, hash, requestNumber + 1)
                    },
                    success = {
                        transferResponse = it!!
                    },
                ).await()
            }
            return transferResponse
        }
    }

    /**
     * Passes its arguments straight to sendDappFreeTransaction.
     */
    fun sendFreeAATransaction(walletKeypair: WalletKeypair, rpcUrl: String, theSelectedBundler: Bundler, unsignedW3Transaction: UnsignedW3Transaction, blockChainTable: BlockChainTable): TransferResponse {
        return sendDappFreeTransaction(walletKeypair, rpcUrl, theSelectedBundler, unsignedW3Transaction, blockChainTable)
    }

    /**
     * Passes its arguments straight to sendDappTransaction.
     */
    fun sendAATransaction(walletKeypair: WalletKeypair, rpcUrl: String, theSelectedBundler: Bundler, unsignedW3Transaction: UnsignedW3Transaction, blockChainTable: BlockChainTable): TransferResponse {
        return sendDappTransaction(walletKeypair, rpcUrl, theSelectedBundler, unsignedW3Transaction, blockChainTable)
    }

    /**
     * Sends a dApp transaction whose gas is sponsored through the paymaster rate for token "0x0".
     * It fetches that rate, builds the operation, and gets fee tiers from the table's own rpcUrl,
     * while the account calls use the rpcUrl parameter. It estimates gas with a 1.2 margin, signs
     * the paymaster data and the operation, submits, then waits for the transaction hash.
     */
    fun sendDappFreeTransaction(walletKeypair: WalletKeypair, rpcUrl: String, bundler: Bundler, unsignedW3Transaction: UnsignedW3Transaction, blockchainTable: BlockChainTable): TransferResponse {
        val transaction = TransactionExtra()
        transaction.chain_id = blockchainTable.chain_id
        transaction.chain_type = blockchainTable.chain_type
        transaction.from = unsignedW3Transaction.from
        if (unsignedW3Transaction.value != null && !unsignedW3Transaction.value.isNullOrBlank()) {
            // The dApp's hex value is stored as a decimal string. For example, 0x10 becomes "16".
            // A missing value leaves whatever TransactionExtra holds by default.
            transaction.value = Numeric.toBigInt(unsignedW3Transaction.value).toString()
        }
        transaction.to = unsignedW3Transaction.to
        if (unsignedW3Transaction.data != null && !unsignedW3Transaction.data.isNullOrBlank()) {
            transaction.data = unsignedW3Transaction.data
        }
        transaction.decimal = 18

        val web3j = Web3j.build(HttpService(rpcUrl))
        val bundlerService = HttpService(bundler.url)
        val bundlerWeb3jReq = JsonRpc2_0Bundler(bundlerService)
        val incognitoChecked = walletKeypair.address!!
        var ret = TransferResponse("")
        // The account address always uses the single-owner computation, whatever the keystore's
        // contract type.
        val aaAddress = SimpleAccountFactory.computeAccountAddress(Address(incognitoChecked), walletKeypair.version, blockchainTable.chain_id)
        val simpleAccount = SimpleAccount(web3j!!, incognitoChecked, aaAddress)

        var paymasterExchangeRateRes: PaymasterExchangeRateRes? = null
        // Blocks the thread on the suspend call. A missing rate aborts with unknown_error before
        // any operation is built.
        runBlocking {
            paymasterExchangeRateRes = getStableManager().getPaymasterExchangeRate(blockchainTable.chain_id, "0x0").data
        }
        if (paymasterExchangeRateRes == null) {
            throw StringIdException(R.string.unknown_error)
        }
        // Setting "0x0" makes the later non-empty check pass, so the paymaster signing step always
        // runs on this path.
        transaction.feeContractAddress = "0x0"
        transaction.paymasterAddress = paymasterExchangeRateRes!!.paymaster
        val op = simpleAccount.dappFreeInit(transaction.to, BigDecimal(transaction.value).toBigInteger(), walletKeypair.version, transaction.feeContractAddress, transaction.paymasterAddress, BigInteger.ZERO, transaction.data, blockchainTable.chain_id)
        // 設置gas參數
        val priceBean: GasPriceBean = getGasPrice(blockchainTable.rpcUrl, blockchainTable.chain_id)
        // Uses the standard tier. Its price becomes the priority fee and its maxPrice the fee cap.
        var maxFeePerGasStr = priceBean.standard.price

        if (blockchainTable.chain == "POLYGON") {
            maxFeePerGasStr = GasPriceScaler.scalePrice(maxFeePerGasStr, 2.0)
        }

        val maxGasFeeStr = if (blockchainTable.chain == "POLYGON") {
            // On POLYGON the cap keeps the tier's gap between maxPrice and price on top of the
            // scaled tip, formatted by DecimalFormatter with arguments 18 and 1. For example,
            // price 2 and maxPrice 32: if scaling gives 4, the cap is 4 + 32 − 2 = 34.
            DecimalFormatter.format(BigDecimal(maxFeePerGasStr).add(BigDecimal(priceBean.standard.maxPrice)).subtract(BigDecimal(priceBean.standard.price)), 18, 1)
        } else {
            priceBean.standard.maxPrice
        }

        val maxFeePerGas = Convert.toWei(maxFeePerGasStr, Convert.Unit.GWEI).toBigInteger()
        val maxGasFee = Convert.toWei(maxGasFeeStr, Convert.Unit.GWEI).toBigInteger()
        op.maxPriorityFeePerGas = Numeric.toHexStringWithPrefix(maxFeePerGas)
        op.maxFeePerGas = Numeric.toHexStringWithPrefix(maxGasFee)
        // Limits are zeroed so the bundler estimates them. The placeholder signature below stands
        // in until the real one is made.
        op.verificationGasLimit = "0x0"
        op.preVerificationGas = "0x0"
        op.callGasLimit = "0x0"

        // Unsigned paymaster data for the estimate. It is replaced by the signed form after the
        // limits are known.
        op.paymasterAndData = PaymasterHelper.buildPaymasterAndData(
            paymasterExchangeRateRes!!.paymaster,
            PaymasterHelper.normalizeTokenAddress("0x0"),
            BigDecimal(paymasterExchangeRateRes!!.exchangeRate).toBigInteger(),
        )

        op.signature =
            op.fakeSignature(AAConstantData.enterpoint, BigInteger(blockchainTable.chain_id))

        val sendRequestGas =
            bundlerWeb3jReq.estimateGas(op, AAConstantData.enterpoint.toString())
        val sendRequestResponseGas = util.sendBundlerRequest(bundler, sendRequestGas)
        val infoBundlerGas: EstimateUserOperationGas = sendRequestResponseGas
        // Outside the missing-prefund case, an estimation error leaves all limits at zero, and the
        // operation is still signed and submitted.
        if (infoBundlerGas.hasError()) {
            checkPrefund(infoBundlerGas.error.message)
            op.verificationGasLimit = Numeric.toHexStringWithPrefix(
                BigInteger.valueOf(0),
            )
            op.preVerificationGas = Numeric.toHexStringWithPrefix(
                BigInteger.valueOf(0),
            )
            op.callGasLimit = Numeric.toHexStringWithPrefix(
                BigInteger.valueOf(0),
            )
        } else {
            // bundler 的预估值乘以 1.2
            var bCallGasLimit = BigDecimal("1.2")
            // The same 1.2 factor is applied to all three limits, not only to callGasLimit.
            op.callGasLimit =
                Numeric.toHexStringWithPrefix(
                    GasPriceScaler.scaleGasLimitBy(
                        infoBundlerGas.ethEstimateUserOperationGasResult.callGasLimit,
                        bCallGasLimit,
                    ),
                )
            op.verificationGasLimit = Numeric
                .toHexStringWithPrefix(
                    GasPriceScaler.scaleGasLimitBy(
                        infoBundlerGas.ethEstimateUserOperationGasResult.verificationGas,
                        bCallGasLimit,
                    ),
                )
            op.preVerificationGas = Numeric
                .toHexStringWithPrefix(
                    GasPriceScaler.scaleGasLimitBy(
                        infoBundlerGas.ethEstimateUserOperationGasResult.preVerificationGas,
                        bCallGasLimit,
                    ),
                )
        }

        if (transaction.feeContractAddress.isNotEmpty()) {
            // The paymaster signature is computed after the scaled limits are in place and before
            // the account signature.
            val signaturePPM = util.signPaymasterData(
                transaction,
                op,
                StableKeystore.compressWalletKeyNoPrefix(walletKeypair.walletKey),
            )
            op.paymasterAndData = PaymasterHelper.buildSignedPaymasterAndData(
                signaturePPM.paymaster,
                signaturePPM.tokenAddress,
                BigDecimal(signaturePPM.exchangeRate).toBigInteger(),
                BigDecimal(signaturePPM.sigExpirationTime).toBigInteger(),
                Numeric.hexStringToByteArray(signaturePPM.signData),
            )
        }

        op.signature = op.sign(
            walletKeypair.privateKey,
            AAConstantData.enterpoint,
            BigInteger(transaction.chain_id),
        )
        val sendRequestResponse = util.sendBundlerRequest(bundler, bundlerWeb3jReq.sendUserOperation(op, AAConstantData.enterpoint.toString()))
        val infoBundler: SendUserOperation = sendRequestResponse
        if (infoBundler.hasError()) {
            ret.error = infoBundler.error.message
        } else {
            val hash = infoBundler.hash
            // On success, the bundler's user-operation hash is exchanged for the on-chain
            // transaction hash by polling. ret therefore carries that hash, or the error when
            // polling gives up.
            ret = getTransactionHash(bundler, bundlerWeb3jReq, hash)
        }
        return ret
    }

    /**
     * Sends a dApp transaction paid by the account itself. It follows sendDappFreeTransaction step
     * for step, except that there is no paymaster lookup, no paymaster data and no paymaster
     * signature. Bundler estimates go through scaleGasLimit without the 1.2 factor.
     */
    fun sendDappTransaction(walletKeypair: WalletKeypair, rpcUrl: String, bundler: Bundler, unsignedW3Transaction: UnsignedW3Transaction, blockchainTable: BlockChainTable): TransferResponse {
        val transaction = TransactionExtra()
        transaction.chain_id = blockchainTable.chain_id
        transaction.chain_type = blockchainTable.chain_type
        transaction.from = unsignedW3Transaction.from
        if (unsignedW3Transaction.value != null && !unsignedW3Transaction.value.isNullOrBlank()) {
            transaction.value = Numeric.toBigInt(unsignedW3Transaction.value).toString()
        }
        transaction.to = unsignedW3Transaction.to
        if (unsignedW3Transaction.data != null && !unsignedW3Transaction.data.isNullOrBlank()) {
            transaction.data = unsignedW3Transaction.data
        }
        transaction.decimal = 18

        val web3j = Web3j.build(HttpService(rpcUrl))
        val bundlerService = HttpService(bundler.url)
        val bundlerWeb3jReq = JsonRpc2_0Bundler(bundlerService)
        val incognitoChecked = walletKeypair.address!!
        var ret = TransferResponse("")
        val aaAddress = SimpleAccountFactory.computeAccountAddress(Address(incognitoChecked), walletKeypair.version, blockchainTable.chain_id)
        val simpleAccount = SimpleAccount(web3j!!, incognitoChecked, aaAddress)

        // dappInit receives value as the decimal string stored above, together with the dApp's
        // call data.
        val op = simpleAccount.dappInit(transaction.to, transaction.value, walletKeypair.version, transaction.data, blockchainTable.chain_id)
        // 設置gas參數
        val priceBean: GasPriceBean = getGasPrice(blockchainTable.rpcUrl, blockchainTable.chain_id)
        var maxFeePerGasStr = priceBean.standard.price

        if (blockchainTable.chain == "POLYGON") {
            maxFeePerGasStr = GasPriceScaler.scalePrice(maxFeePerGasStr, 2.0)
        }

        val maxGasFeeStr = if (blockchainTable.chain == "POLYGON") {
            DecimalFormatter.format(BigDecimal(maxFeePerGasStr).add(BigDecimal(priceBean.standard.maxPrice)).subtract(BigDecimal(priceBean.standard.price)), 18, 1)
        } else {
            priceBean.standard.maxPrice
        }

        val maxFeePerGas = Convert.toWei(maxFeePerGasStr, Convert.Unit.GWEI).toBigInteger()
        val maxGasFee = Convert.toWei(maxGasFeeStr, Convert.Unit.GWEI).toBigInteger()
        op.maxPriorityFeePerGas = Numeric.toHexStringWithPrefix(maxFeePerGas)
        op.maxFeePerGas = Numeric.toHexStringWithPrefix(maxGasFee)
        op.verificationGasLimit = "0x0"
        op.preVerificationGas = "0x0"
        op.callGasLimit = "0x0"

        op.signature =
            op.fakeSignature(AAConstantData.enterpoint, BigInteger(blockchainTable.chain_id))

        val sendRequestGas =
            bundlerWeb3jReq.estimateGas(op, AAConstantData.enterpoint.toString())
        val sendRequestResponseGas = util.sendBundlerRequest(bundler, sendRequestGas)
        val infoBundlerGas: EstimateUserOperationGas = sendRequestResponseGas
        // As in the sponsored path, a non-prefund estimation error leaves zero limits and the
        // operation is still signed and submitted.
        if (infoBundlerGas.hasError()) {
            checkPrefund(infoBundlerGas.error.message)
            op.verificationGasLimit = Numeric.toHexStringWithPrefix(
                BigInteger.valueOf(0),
            )
            op.preVerificationGas = Numeric.toHexStringWithPrefix(
                BigInteger.valueOf(0),
            )
            op.callGasLimit = Numeric.toHexStringWithPrefix(
                BigInteger.valueOf(0),
            )
        } else {
            op.callGasLimit =
                Numeric.toHexStringWithPrefix(
                    GasPriceScaler.scaleGasLimit(
                        infoBundlerGas.ethEstimateUserOperationGasResult.callGasLimit,
                    ),
                )
            op.verificationGasLimit = Numeric
                .toHexStringWithPrefix(
                    GasPriceScaler.scaleGasLimit(
                        infoBundlerGas.ethEstimateUserOperationGasResult.verificationGas,
                    ),
                )
            op.preVerificationGas = Numeric
                .toHexStringWithPrefix(
                    GasPriceScaler.scaleGasLimit(
                        infoBundlerGas.ethEstimateUserOperationGasResult.preVerificationGas,
                    ),
                )
        }

        // Signed after the final limits and fees are set, since the operation hash covers them.
        op.signature = op.sign(
            walletKeypair.privateKey,
            AAConstantData.enterpoint,
            BigInteger(transaction.chain_id),
        )
        val sendRequestResponse = util.sendBundlerRequest(bundler, bundlerWeb3jReq.sendUserOperation(op, AAConstantData.enterpoint.toString()))
        val infoBundler: SendUserOperation = sendRequestResponse
        if (infoBundler.hasError()) {
            ret.error = infoBundler.error.message
        } else {
            val hash = infoBundler.hash
            ret = getTransactionHash(bundler, bundlerWeb3jReq, hash)
        }
        return ret
    }
}
