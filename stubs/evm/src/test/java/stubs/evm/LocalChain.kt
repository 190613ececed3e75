// Stand-in for the EVM chain node the app talks to (not available here): a local ganache node from stubs/evm/node_modules
// run as a subprocess, with EntryPoint v0.6 at its canonical address, a SimpleAccountFactory and an ERC-20 token deployed
// from the npm packages' artifacts, the V2 account factory and the fee-token paymaster compiled from contracts/, and on
// demand the company-account factory of contracts/CorporateAccount.sol. Used by the tests and the start command; one
// chain per test JVM, started on first use.
package stubs.evm

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.math.BigInteger
import java.net.ServerSocket
import org.web3j.abi.FunctionEncoder
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.DynamicBytes
import org.web3j.utils.Numeric
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.Utf8String
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Keys
import org.web3j.protocol.Web3j
import org.web3j.protocol.core.DefaultBlockParameterName
import org.web3j.protocol.core.Request
import org.web3j.protocol.core.methods.request.Transaction
import org.web3j.protocol.core.methods.response.TransactionReceipt
import org.web3j.protocol.core.Response
import org.web3j.protocol.http.HttpService

object LocalChain {
    const val CHAIN_ID = 1337L

    /** EntryPoint v0.6 at the address the app uses (android/wallet/aalibrary/AAConstantDataKt.kt). */
    const val ENTRY_POINT = "0x5FF137D4b0FDCD49DcA30c7CF57E578a026d2789"
    const val TOKEN_NAME = "Local Token"
    const val TOKEN_SYMBOL = "LTK"
    const val TOKEN_DECIMALS = 18
    private val GAS = BigInteger.valueOf(15_000_000)
    private const val PROXY_CODE_START = "60806040526040516107c1"

    private val dir = File("stubs/evm")
    private val modules = File(dir, "node_modules")

    /** The bytecode of every contract of stubs/evm/contracts by name, compiled by compile.js (the solc package) in one run. */
    private val contracts: JsonObject by lazy {
        val solc = ProcessBuilder("node", File(dir, "compile.js").path).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        val output = solc.inputStream.bufferedReader().readText()
        check(solc.waitFor() == 0) { "compile.js failed" }
        JsonParser.parseString(output).asJsonObject
    }
    private val port = ServerSocket(0).use { it.localPort }
    private val process: Process = ProcessBuilder(
        "node", File(modules, "ganache/dist/node/cli.js").path, "--port", "$port",
        "--chain.chainId", "$CHAIN_ID", "--wallet.deterministic", "--logging.quiet",
    ).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        .also { p -> Runtime.getRuntime().addShutdownHook(Thread { p.destroy() }) }

    val rpcUrl = "http://127.0.0.1:$port"
    private val http = HttpService(rpcUrl)
    val web3j: Web3j = Web3j.build(http)

    init {
        var tries = 0
        while (runCatching { web3j.ethChainId().send().chainId }.getOrNull() != BigInteger.valueOf(CHAIN_ID)) {
            check(process.isAlive && tries++ < 300) { "ganache did not answer on $rpcUrl (run npm ci in stubs/evm)" }
            Thread.sleep(100)
        }
    }

    /** ganache's unlocked deterministic accounts; the first deploys the contracts and holds the token's minter role. */
    val accounts: List<String> = web3j.ethAccounts().send().accounts
    val deployer = accounts[0]

    val entryPoint: String = ENTRY_POINT.also {
        val deployed = deploy(artifact("@account-abstraction/contracts/artifacts/EntryPoint.json"))
        val code = web3j.ethGetCode(deployed, DefaultBlockParameterName.LATEST).send().code
        Request("evm_setAccountCode", listOf(it, code), http, RawResponse::class.java).send().also { r ->
            check(!r.hasError()) { r.error.message }
        }
    }

    /** type(ERC1967Proxy).creationCode (0x7c1 bytes) as SimpleAccountFactory v0.6 deploys it, which the app's CREATE2 addresses assume. */
    private val proxyCode: DynamicBytes by lazy {
        val factory = artifact("@account-abstraction/contracts/artifacts/SimpleAccountFactory.json")["bytecode"].asString
        DynamicBytes(Numeric.hexStringToByteArray(factory.substring(factory.indexOf(PROXY_CODE_START)).take(0x7c1 * 2)))
    }

    /**
     * The app's factory of AA version V2 (contracts/BatchSimpleAccount.sol): SimpleAccount v0.6 accounts behind that proxy,
     * trusting [entryPoint], with the three-list executeBatch the app calls.
     */
    val simpleAccountFactory: String =
        deploy(compiled("BatchSimpleAccountFactory"), Address(ENTRY_POINT), proxyCode)
            .also { System.setProperty("lorrenex.aa.factory.v2", it) }

    /**
     * The company-account factory (contracts/CorporateAccount.sol, compiled by compile.js) whose accounts trust
     * [entryPoint] and are the ERC1967Proxy that SimpleAccountFactory v0.6 deploys; the app's factory of AA version V3.
     */
    val corporateAccountFactory: String by lazy {
        deploy(compiled("CorporateAccountFactory"), Address(ENTRY_POINT), proxyCode)
            .also { System.setProperty("lorrenex.aa.factory.v3", it) }
    }

    /** ERC20PresetMinterPauser: [TOKEN_NAME], [TOKEN_SYMBOL], [TOKEN_DECIMALS] decimals, minted by [mintToken]. */
    val token: String = deploy(
        artifact("@openzeppelin/contracts/build/contracts/ERC20PresetMinterPauser.json"),
        Utf8String(TOKEN_NAME), Utf8String(TOKEN_SYMBOL),
    )

    /** The key the backend stand-in signs paymaster data with; [paymaster] trusts its address. */
    val paymasterSigner: ECKeyPair = Keys.createEcKeyPair()

    /** contracts/TokenFeePaymaster.sol for [entryPoint], with 10 ETH deposited there to pay for the operations it sponsors. */
    val paymaster: String = deploy(compiled("TokenFeePaymaster"),
        Address(ENTRY_POINT), Address(Keys.getAddress(paymasterSigner))).also {
        send(Transaction.createFunctionCallTransaction(deployer, null, null, GAS, ENTRY_POINT, BigInteger.TEN.pow(19),
            FunctionEncoder.encode(Function("depositTo", listOf(Address(it)), emptyList()))))
    }

    /** Sends [wei] of the chain's coin from the first account to [address]. */
    fun fund(address: String, wei: BigInteger): TransactionReceipt =
        send(Transaction.createEtherTransaction(deployer, null, null, GAS, address, wei))

    /** Mints [amount] (in the token's smallest unit) of [token] to [to]. */
    fun mintToken(to: String, amount: BigInteger): TransactionReceipt =
        call(token, Function("mint", listOf(Address(to), Uint256(amount)), emptyList()))

    /** Another ERC20PresetMinterPauser ([TOKEN_DECIMALS] decimals), one the backend doesn't list, with [amount] minted to [to]. */
    fun deployToken(name: String, symbol: String, to: String, amount: BigInteger): String =
        deploy(artifact("@openzeppelin/contracts/build/contracts/ERC20PresetMinterPauser.json"), Utf8String(name), Utf8String(symbol))
            .also { call(it, Function("mint", listOf(Address(to), Uint256(amount)), emptyList())) }

    /** Transfers [amount] of [token] from the unlocked account [from] to [to]. */
    fun transferToken(from: String, to: String, amount: BigInteger): TransactionReceipt =
        call(token, Function("transfer", listOf(Address(to), Uint256(amount)), emptyList()), from)

    /** [owner]'s balance of [token]. */
    fun tokenBalance(owner: String): BigInteger = Numeric.toBigInt(web3j.ethCall(Transaction.createEthCallTransaction(deployer, token,
        FunctionEncoder.encode(Function("balanceOf", listOf(Address(owner)), emptyList()))), DefaultBlockParameterName.LATEST).send().value)

    /** Stops the node (also done on JVM exit). */
    fun stop() {
        process.destroy()
    }

    private fun artifact(path: String): JsonObject = JsonParser.parseString(File(modules, path).readText()).asJsonObject

    /** A contract of stubs/evm/contracts, as an artifact with its bytecode. */
    private fun compiled(name: String): JsonObject =
        JsonObject().apply { addProperty("bytecode", "0x" + contracts[name].asString) }

    private fun deploy(artifact: JsonObject, vararg args: Type<*>): String {
        val data = artifact["bytecode"].asString + FunctionEncoder.encodeConstructor(args.toList())
        return send(Transaction.createContractTransaction(deployer, null, null, GAS, BigInteger.ZERO, data)).contractAddress
    }

    private fun call(to: String, function: Function, from: String = deployer): TransactionReceipt =
        send(Transaction.createFunctionCallTransaction(from, null, null, GAS, to, FunctionEncoder.encode(function)))

    private fun send(tx: Transaction): TransactionReceipt {
        val sent = web3j.ethSendTransaction(tx).send()
        check(!sent.hasError()) { sent.error.message }
        // ganache mines each transaction before answering
        val receipt = web3j.ethGetTransactionReceipt(sent.transactionHash).send().transactionReceipt.get()
        check(receipt.isStatusOK) { "transaction ${sent.transactionHash} reverted" }
        return receipt
    }
}

class RawResponse : Response<Any>()
