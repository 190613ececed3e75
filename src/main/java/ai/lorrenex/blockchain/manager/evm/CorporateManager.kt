/*
 * Builds and signs the multi-signature messages of an enterprise wallet on EVM chains and turns
 * collected approvals into account-abstraction user operations. createTransferResponse hashes one
 * unsigned transfer with MultiSignUtil.hashTransactions and signs it. submitChangeManagerData does
 * the same for an owner swap and packs the result into CorporateSenderData JSON for review. A
 * confirming manager first calls estimateGasData and then sendConfirmUserOperation with the
 * returned CorporateGasData; both rebuild the operation through initCorporateUserOperation, which
 * adds this manager's signature to the ones already collected. signMessageHash and encodeTransfer
 * are the shared signing and ERC-20 call-data helpers.
 */
package ai.lorrenex.blockchain.manager.evm

import ai.lorrenex.R
import ai.lorrenex.config.StringIdException
import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.bean.EntinfoRes
import ai.lorrenex.data.bean.MessageDetailRes
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.dbtable.Bundler
import ai.lorrenex.data.local.CorporateConfirmTransferResponse
import ai.lorrenex.data.local.CorporateOwners
import ai.lorrenex.data.local.CorporateSenderData
import ai.lorrenex.data.local.CorporateSignData
import ai.lorrenex.data.local.CorporateTransferResponse
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.data.local.corporatewallet.CorporateGasData

import ai.selbenex.utils.CommonUtil

import android.wallet.aalibrary.AAConstantData
import android.wallet.aalibrary.accounts.SimpleAccount
import android.wallet.aalibrary.accounts.UserOperation
import android.wallet.aalibrary.bundler.JsonRpc2_0Bundler
import android.wallet.aalibrary.utils.MultiSignUtil

import com.google.gson.Gson

import java.math.BigDecimal
import java.math.BigInteger
import java.util.Locale

import kotlinx.coroutines.runBlocking

import org.bouncycastle.util.encoders.Hex
import org.web3j.abi.FunctionEncoder
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.Credentials
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.Sign
import org.web3j.protocol.Web3j
import org.web3j.protocol.http.HttpService
import org.web3j.utils.Convert
import org.web3j.utils.Numeric

import unnamed.GasPriceScaler
import unnamed.GsonUtils

class CorporateManager {
    /**
     * Sends the estimate and send requests to the selected bundler in estimateGasData and
     * sendConfirmUserOperation.
     */
    val evmManagerUtil: EvmManagerUtil = EvmManagerUtil()

    /**
     * 企业钱包
     * 获取签名
     * */
    fun createTransferResponse(
        walletKeypair: WalletKeypair,
        transaction: TransactionExtra
    ): CorporateTransferResponse {
        // Both fields start empty and are filled from the hash and its signature. The amount is
        // scaled by 10^decimal before hashing: value "1.5" with decimal 18 gives
        // 1500000000000000000 wei, and toBigInteger drops any digits beyond the decimal places.
        val response = CorporateTransferResponse("", "")
        // 构造未签名交易
        val valueWei = BigDecimal(transaction.value).multiply(
            BigDecimal.TEN.pow(transaction.decimal)
        ).toBigInteger()
        // chain_id and nonce are parsed as decimal strings, so a 0x-prefixed hex string throws
        // NumberFormatException.
        val chainId = BigInteger(transaction.chain_id)
        val nonce = BigInteger(transaction.nonce)

        // Exactly one transaction is hashed. With no contractAddress, the native coin goes
        // straight to `to` with transaction.data as payload. Otherwise the call goes to the token
        // contract with zero native value and an ERC-20 transfer(to, valueWei) as data. Gas price
        // and gas limit are zero in both cases.
        val unLockTransactions = listOf(
            if (transaction.contractAddress.isEmpty()) {
                //主币
                RawTransaction.createTransaction(
                    nonce,
                    BigInteger.ZERO,
                    BigInteger.ZERO,
                    transaction.to,
                    valueWei,
                    transaction.data
                )
            } else {
                //合约
                RawTransaction.createTransaction(
                    nonce,
                    BigInteger.ZERO,
                    BigInteger.ZERO,
                    transaction.contractAddress,
                    BigInteger.ZERO,
                    encodeTransfer(transaction.to, valueWei)
                )
            }
        )
        // The same nonce is both the transaction nonce and a direct argument of the hash, together
        // with the chain id.
        val resultHash: ByteArray = MultiSignUtil.hashTransactions(
            chainId,
            nonce,
            unLockTransactions
        )

        // The hex form is stored in the response and also fed to signMessageHash, which parses it
        // back to bytes before signing.
        response.msgHash = Numeric.toHexString(resultHash)
        // privateKey must be non-null here; the !! throws NullPointerException otherwise.
        response.signData = signMessageHash(response.msgHash, walletKeypair.privateKey!!)

        return response
    }

    /**
     * Delegates unchanged, so a transfer here only yields the hash and this key's signature and
     * sends nothing.
     */
    fun transfer(walletKeypair: WalletKeypair, transaction: TransactionExtra): CorporateTransferResponse {
        return createTransferResponse(walletKeypair, transaction)
    }

    /**
     * 企业钱包
     * 确认一笔交易
     * */
    fun sendConfirmUserOperation(
        messageDetail: MessageDetailRes,
        messageChain: BlockChainTable,
        walletKeypair: WalletKeypair,
        gasData: CorporateGasData
    ): CorporateConfirmTransferResponse {
        // Expects gasData from estimateGasData for the same message. reviewSignData receives the
        // sender data with this manager's signature appended, and error or hash is set from the
        // bundler reply.
        val response = CorporateConfirmTransferResponse()

        //发交易
        val bundler: Bundler = messageChain.theSelectedBundler
        // The chain RPC serves account reads, while user operations go to the URL of the chain's
        // selected bundler.
        val web3j = Web3j.build(HttpService(messageChain.rpcUrl))
        val request =
            JsonRpc2_0Bundler(HttpService(bundler.url))

        val build = initCorporateUserOperation(messageDetail, walletKeypair, web3j)
        val userOperation = build.first
        response.reviewSignData = build.second

        // The gas fields are copied before sign() below because the user operation signature
        // covers them; changing any of them after signing would invalidate it.
        userOperation.maxPriorityFeePerGas = gasData.maxPriorityFeePerGas
        userOperation.maxFeePerGas = gasData.maxFeePerGas
        userOperation.verificationGasLimit = gasData.verificationGasLimit
        userOperation.preVerificationGas = gasData.preVerificationGas
        userOperation.callGasLimit = gasData.callGasLimit
        // The chain id here comes from messageDetail, while estimateGasData signs with
        // messageChain.chain_id.
        userOperation.signature =
            userOperation.sign(
                walletKeypair.privateKey,
                AAConstantData.enterpoint,
                BigInteger(messageDetail.chain_id)
            )
        val endData = evmManagerUtil.sendBundlerRequest(
            bundler,
            request.sendUserOperation(
                userOperation,
                AAConstantData.enterpoint.toString()
            )
        )
        // A bundler error sets only error; success sets only hash, and the other field keeps its
        // default.
        if (endData.hasError()) {
            response.error = endData.error.message
        } else {
            response.hash = endData.hash
        }

        return response
    }

    /**
     * 企业钱包
     * 获取GAS
     */
    fun estimateGasData(
        messageDetail: MessageDetailRes,
        messageChain: BlockChainTable,
        walletKeypair: WalletKeypair
    ): CorporateGasData {
        //填写填写test的gas费，估算gas费
        // 构建未签名交易
        val bundler: Bundler = messageChain.theSelectedBundler
        // Fills the two fee fields from the chain's fast gas price and the three gas limits from a
        // bundler estimate passed through a 1.2 factor, all as 0x-prefixed hex strings.
        val web3j = Web3j.build(HttpService(messageChain.rpcUrl))
        val request =
            JsonRpc2_0Bundler(HttpService(bundler.url))
        // 构建未签名交易
        val corporateGasData = CorporateGasData()
        val evm = getEvmManager()
        val gasBean = evm.getGasPrice(
            messageChain.rpcUrl,
            messageDetail.chain_id
        )
        // price becomes the priority fee and maxPrice the fee cap, both in gwei; for example 2
        // gwei converts to 2000000000 wei and is written as 0x77359400.
        val maxPriorityFee = gasBean.fast.price
        val maxFee = gasBean.fast.maxPrice
        val maxPriorityFeePerGas =
            Convert.toWei(maxPriorityFee, Convert.Unit.GWEI)
        val maxFeePerGas = Convert.toWei(maxFee, Convert.Unit.GWEI)

        // This operation only serves the estimate; the second element of the pair is discarded and
        // the caller receives just the gas values.
        val build = initCorporateUserOperation(messageDetail, walletKeypair, web3j)
        val userOperation = build.first
        userOperation.maxPriorityFeePerGas = Numeric.toHexStringWithPrefix(maxPriorityFeePerGas.toBigInteger())
        userOperation.maxFeePerGas = Numeric.toHexStringWithPrefix(maxFeePerGas.toBigInteger())
        corporateGasData.maxPriorityFeePerGas = userOperation.maxPriorityFeePerGas
        corporateGasData.maxFeePerGas = userOperation.maxFeePerGas

        // Limits are zeroed so the bundler estimates them, and signing follows so the request
        // carries a signature over exactly the fields sent.
        userOperation.verificationGasLimit = "0x0"
        userOperation.preVerificationGas = "0x0"
        userOperation.callGasLimit = "0x0"
        userOperation.signature =
            userOperation.sign(
                walletKeypair.privateKey,
                AAConstantData.enterpoint,
                BigInteger(messageChain.chain_id)
            )
        val ethEstimateData = evmManagerUtil.sendBundlerRequest(
            messageChain.theSelectedBundler,
            (request.estimateGas(
                userOperation,
                AAConstantData.enterpoint.toString()
            ))
        )
        // A failed estimate does not throw: all three limits become "0x0" while the fee fields
        // stay filled.
        if (ethEstimateData.hasError()) {
            corporateGasData.verificationGasLimit = Numeric.toHexStringWithPrefix(BigInteger.valueOf(0))
            corporateGasData.preVerificationGas = Numeric.toHexStringWithPrefix(BigInteger.valueOf(0))
            corporateGasData.callGasLimit = Numeric.toHexStringWithPrefix(BigInteger.valueOf(0))
        } else {
            // Each bundler value is passed to GasPriceScaler.scaleGasLimitBy with this factor
            // before hex encoding.
            val increasePercent = BigDecimal("1.2")
            corporateGasData.callGasLimit =
                Numeric.toHexStringWithPrefix(
                    GasPriceScaler.scaleGasLimitBy(
                        ethEstimateData.ethEstimateUserOperationGasResult.callGasLimit,
                        increasePercent
                    )
                )
            corporateGasData.verificationGasLimit =
                Numeric.toHexStringWithPrefix(
                    GasPriceScaler.scaleGasLimitBy(
                        ethEstimateData.ethEstimateUserOperationGasResult.verificationGas,
                        increasePercent
                    )
                )
            corporateGasData.preVerificationGas =
                Numeric.toHexStringWithPrefix(
                    GasPriceScaler.scaleGasLimitBy(
                        ethEstimateData.ethEstimateUserOperationGasResult.preVerificationGas,
                        increasePercent
                    )
                )
        }

        return corporateGasData
    }

    /**
     * 企业钱包
     * 获取sign
     * */
    fun initCorporateUserOperation(
        res: MessageDetailRes,
        keypair: WalletKeypair,
        web3j: Web3j
    ): Pair<UserOperation, String> {
        //解析返回的基础数据
        val metaData = Gson().fromJson(
            res.sender_sign_data,
            CorporateSenderData::class.java
        )
        // 获取管理者的签名
        val signData = signMessageHash(
            metaData.msgHash,
            keypair.privateKey!!
        )
        // Parses sender_sign_data as the pending proposal and signs its msgHash with this key.
        // Returns the built user operation plus the proposal JSON with the new signature added.
        // The amount is scaled like a transfer value: amount "2.5" with token_decimals 6 gives
        // 2500000, and digits beyond token_decimals are truncated.
        var callValue = BigDecimal(res.amount).multiply(
            BigDecimal.TEN.pow(res.token_decimals)
        ).toBigInteger()
        // 先生成用户操作
        // 构造 UserOperation 对象
        var contract: SimpleAccount
        // Stays "0x" unless a branch below encodes a call.
        var callData = "0x"
        var callTo: String

        // This address is the new signer entry, and it is also the owner key for SimpleAccount in
        // the msgType 0 and fallback branches.
        val destAddress = keypair.address!!

        // 保持admin的顺序从小到大
        //先填写add的数据 id 升序排列
        var mSignData = ""


        val initCodeOwnerList = metaData.initCode.owners.toMutableList()
        // The owner list and threshold from initCode go unchanged into corporateExecute.
        val threshold = BigInteger.valueOf(metaData.initCode.threshold.toLong())

        (metaData.sign + CorporateSignData(destAddress, signData)).sortedBy {
            // All signatures, this one included, are ordered by signer address read as a number
            // and then joined without 0x prefixes. Each r||s||v signature is 65 bytes, so two
            // signers give 130 bytes of callSign.
            Numeric.toBigInt(it.signer) //比较值 升序排列
        }.forEach {
            mSignData += Numeric.cleanHexPrefix(it.signData)
        }
        // msgType 0 sends from metaData.sender. It makes a native transfer to res.to when
        // token_contract is empty; otherwise it makes an ERC-20 transfer call on token_contract
        // with zero native value.
        if (metaData.msgType == 0) {
            //用原来的发送   token和转主币 账号
            contract = SimpleAccount(web3j, destAddress, metaData.sender)

            if (res.token_contract.isEmpty()) {
                callTo = res.to
            } else {
                callData = encodeTransfer(res.to, callValue)
                callTo = res.token_contract
                callValue = BigInteger.ZERO
            }
        } else if (metaData.msgType == 1) {
            // 添加用户操作 管理员 发送交易
            contract = SimpleAccount(web3j, res.employee_key, res.from_aa_address)
            // msgType 1 swaps from_key for to_key among the owners of from_aa_address, read
            // through an account keyed by employee_key. An empty on-chain owner list is filled
            // from the server's create_keys.
            val multiAddressOwners = contract.owners
            // Normalised to lowercase without 0x, the same form each owner takes in the search
            // loop.
            val fromKey = Numeric.cleanHexPrefix(res.from_key.lowercase(Locale.ROOT))
            // 如果列表为空，先从服务器获取数据
            if (multiAddressOwners.isEmpty()) {
                // runBlocking holds the calling thread until the lookup completes, so the list is
                // filled before the search; a failed response raises StringIdException.
                runBlocking {
                    CommonUtil.createGlobalScopeAsync({
                        getStableManager().getEntinfo(res.employee_key)
                    }) { response ->
                        if (!response.isSuccess) throw StringIdException(R.string.account_not_owner_error)
                        val entinfoResResultData: EntinfoRes =
                            Gson().fromJson(
                                GsonUtils.toJson(response.data),
                                EntinfoRes::class.java
                            )
                        // Keys are sorted numerically ascending before becoming Address values, so
                        // 0x0b… comes before 0x3a….
                        multiAddressOwners.addAll(entinfoResResultData.create_keys.map {
                            Numeric.toBigInt(it)
                        }.sorted().map {
                            Address(it)
                        })
                    }.await()
                }
            }

            val contractOwnerList = multiAddressOwners
            var indexOfOwner = -1
            // Linear search that stops at the first owner equal to from_key; no match leaves -1
            // and throws below.
            for (i in contractOwnerList.indices) {
                if (fromKey == Numeric.cleanHexPrefix(
                        contractOwnerList[i].value.lowercase(Locale.ROOT)
                    )
                ) {
                    indexOfOwner = i
                    break
                }
            }

            // check
            // 检查管理员是否在列表中
            if (indexOfOwner == -1)
                throw StringIdException(R.string.account_not_owner_error)

            // The predecessor is the entry just before from_key in list order; for the first owner
            // the literal "0x1" is passed to swapOwner instead.
            val prevOwner = if (indexOfOwner != 0) {
                contractOwnerList[indexOfOwner - 1].toString()

            } else {
                "0x1"
            }

            callValue = BigInteger.ZERO
            callData = contract.swapOwner(
                prevOwner,
                res.from_key,
                res.to_key
            )
            // The swap is a call from the account to itself and carries no value.
            callTo = res.from_aa_address
        } else {
            //添加之前的步骤
            contract = SimpleAccount(web3j, destAddress, metaData.sender)
            // Any other msgType targets to_key with zero value and empty call data.
            callTo = res.to_key
            callValue = BigInteger.ZERO
        }

        // Read from whichever account the branch chose.
        val nonce = contract.nonce

        val callSign = Numeric.hexStringToByteArray(mSignData)

        // Gas fields and the operation signature are not set here; both callers fill them
        // afterwards.
        val userOperation =
            contract.corporateExecute(
                callData,
                callTo,
                callValue,
                callSign,
                nonce,
                AAConstantData.V3.keystoreVersion,
                initCodeOwnerList,
                threshold,
                res.chain_id
            )

        //加入签名数据
        val signDataList = metaData.sign.toMutableList()
        // The stored list keeps earlier signers in their original order and appends this one last;
        // only callSign above is sorted.
        signDataList.add(CorporateSignData(destAddress, signData))
        metaData.sign = signDataList
        // The second element becomes reviewSignData in sendConfirmUserOperation.
        return Pair(userOperation, GsonUtils.toJson(metaData))
    }

    /**
     * Signs the decoded bytes with the Ethereum personal-message prefix, so a verifier must
     * recover against the prefixed digest, not the raw hash. The result is 0x followed by r, s and
     * v in hex.
     */
    fun signMessageHash(
        messageHash: String,
        privateKey: String
    ): String {
        val signatureData: Sign.SignatureData = Sign.signPrefixedMessage(
            Numeric.hexStringToByteArray(messageHash),
            Credentials.create(privateKey).ecKeyPair
        )
        val signature = Numeric.prependHexPrefix(
            Hex.toHexString(signatureData.r) +
                    Hex.toHexString(signatureData.s) +
                    Hex.toHexString(signatureData.v)
        )
        return signature
    }

    /**
     * Delegates unchanged to submitChangeManagerData.
     */
    fun buildChangeManagerReview(
        messageChain: BlockChainTable,
        messageDetail: MessageDetailRes,
        walletKeypair: WalletKeypair
    ): CorporateConfirmTransferResponse {
        return submitChangeManagerData(messageChain, messageDetail, walletKeypair)
    }

    /**
     * Starts an owner swap proposal. It hashes a swapOwner call on from_aa_address with the
     * account's sequence number, signs it with this key and returns the proposal as reviewSignData
     * JSON. Nothing is sent on chain.
     */
    fun submitChangeManagerData(
        messageChain: BlockChainTable,
        messageDetail: MessageDetailRes,
        walletKeypair: WalletKeypair
    ): CorporateConfirmTransferResponse {
        val response = CorporateConfirmTransferResponse()
        val web3j = Web3j.build(HttpService(messageChain.rpcUrl))
        //通过from_aa_address，获取sequenceNumber,nonce,owners
        val from_contract = SimpleAccount(
            web3j,
            walletKeypair.address!!,
            messageDetail.from_aa_address
        )

        // A hex string, parsed with Numeric.toBigInt below and used as both transaction nonce and
        // hash argument.
        val sequenceNumber = from_contract.sequenceNumber
        from_contract.nonce
        val multiAddressOwners: MutableList<Address> = from_contract.owners
        val fromKey = Numeric.cleanHexPrefix(messageDetail.from_key.lowercase(Locale.ROOT))

        // 从服务器获取创建者列表
        var createOwners: List<String> = emptyList()
        // Unlike the msgType 1 path, the server owners are always fetched here, because
        // create_keys also go into the proposal's CorporateOwners; a failed response throws
        // StringIdException.
        runBlocking {
            CommonUtil.createGlobalScopeAsync({
                getStableManager().getEntinfo(messageDetail.employee_key)
            }) { response ->
                if (response.isSuccess) {
                    val entinfoRes: EntinfoRes = Gson().fromJson(
                        GsonUtils.toJson(response.data),
                        EntinfoRes::class.java
                    )
                    createOwners = entinfoRes.create_keys
                } else {
                    //不是企业账号
                    throw StringIdException(R.string.account_not_owner_error)
                }
            }.await()
        }

        // 如果列表为空，使用服务器返回的数据
        if (multiAddressOwners.isEmpty()) {
            // Server keys are used only when the chain returns no owners, sorted ascending as
            // numbers.
            multiAddressOwners.addAll(createOwners.map {
                Numeric.toBigInt(it)
            }.sorted().map {
                Address(it)
            })
        }

        val contractOwnerList = multiAddressOwners
        var indexOfOwner = -1
        for (i in contractOwnerList.indices) {
            if (fromKey == Numeric.cleanHexPrefix(
                    contractOwnerList[i].value.lowercase(Locale.ROOT)
                )
            ) {
                indexOfOwner = i
                break
            }
        }

        // check
        // 检查管理员是否在列表中
        if (indexOfOwner == -1)
            throw StringIdException(R.string.account_not_owner_error)

        // Same predecessor rule as in initCorporateUserOperation: the previous list entry, or
        // "0x1" for the first owner.
        val prevOwner = if (indexOfOwner != 0) {
            contractOwnerList[indexOfOwner - 1].toString()

        } else {
            "0x1"
        }

        val seq = Numeric.toBigInt(sequenceNumber)
        //验证替换数据
        val data =
            from_contract.swapOwner(
                prevOwner,
                messageDetail.from_key,
                messageDetail.to_key
            )

        //替换信息
        val unLockTransactions = listOf(
            RawTransaction.createTransaction(
                seq,
                BigInteger.ZERO,
                BigInteger.ZERO,
                messageDetail.from_aa_address,
                BigInteger.ZERO,
                data
            )
        )
        val resultHash = MultiSignUtil.hashTransactions(
            BigInteger(messageChain.chain_id),
            seq,
            unLockTransactions
        )
        val hashMsg = Numeric.toHexString(resultHash)
        val signData = signMessageHash(
            hashMsg,
            walletKeypair.privateKey!!
        )
        // Records the hash, the sequence number in decimal and the account. This signer, with a
        // 0x-prefixed address, is the only signature. createOwners goes in with the literal 2 as
        // CorporateOwners.
        val corporateSenderData = CorporateSenderData(
            hashMsg,
            seq.toString(),
            messageDetail.from_aa_address,
            1,
            0,
            mutableListOf(
                CorporateSignData(
                    Numeric.prependHexPrefix(walletKeypair.address!!),
                    signData
                )
            ),
            CorporateOwners(
                createOwners,
                2
            )
        )
        response.reviewSignData = GsonUtils.toJson(
            corporateSenderData
        )

        // Left empty because no transaction is submitted here.
        response.hash = ""

        return response
    }

    /**
     * Encodes a transfer(address,uint256) call as a 4-byte selector plus two 32-byte words, which
     * gives a 0x-prefixed string of 138 characters. The empty output list does not change the
     * encoding.
     */
    fun encodeTransfer(to: String, callValue: BigInteger): String {
        val function1 = Function(
            "transfer",
            listOf<Type<*>>(Address(to), Uint256(callValue)),
            emptyList()
        )
        return FunctionEncoder.encode(function1)
    }
}
