// Stand-in for the ERC-4337 bundler the app sends UserOperations to (not available here): an in-process JSON-RPC server
// on loopback in front of the local ganache chain (stubs/evm). It estimates gas by simulating the operation in the
// EntryPoint (simulateHandleOp), checks each sent operation's signature against its account's owner or owners (read from the
// account, or from the factory call in its initCode), and carries it out by calling EntryPoint.handleOps from a funded
// ganache account, so the chain's state changes. It answers plain JSON-RPC posts and, for private bundlers, the signed
// POST (SW-Sign / SW-Time / SW-Nonce headers) with the reply wrapped as {code, msg, data: {res}}.
package stubs.bundler

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.ConcurrentHashMap
import org.web3j.abi.DefaultFunctionEncoder
import org.web3j.abi.FunctionReturnDecoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.DynamicArray
import org.web3j.abi.datatypes.DynamicBytes
import org.web3j.abi.datatypes.DynamicStruct
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.Utf8String
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

/** [rpcUrl] is the chain node, [entryPoint] the EntryPoint v0.6 it serves, [executor] an unlocked funded account of the node. */
class BundlerServer(private val rpcUrl: String, private val entryPoint: String, private val executor: String) {
    private val gson = Gson()
    private val http = HttpClient.newHttpClient()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val sent = ConcurrentHashMap<String, Pair<JsonObject, String>>() // userOpHash -> (operation, transaction hash)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): BundlerServer {
        server.createContext("/") { ex -> handle(ex) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val req = JsonParser.parseString(body).asJsonObject
        val signed = ex.requestHeaders.getFirst("SW-Sign")
        val answer = JsonObject().apply { addProperty("jsonrpc", "2.0"); add("id", req["id"] ?: JsonNull.INSTANCE) }
        if (signed != null && !signatureHolds(signed, ex.requestHeaders.getFirst("SW-Time").orEmpty() + ex.requestHeaders.getFirst("SW-Nonce").orEmpty() + body))
            return reply(ex, envelope(401, "bad signature", null))
        try {
            answer.add("result", call(req["method"].asString, req.getAsJsonArray("params") ?: JsonArray()))
        } catch (e: RpcError) {
            answer.add("error", JsonObject().apply { addProperty("code", e.code); addProperty("message", e.message) })
        }
        reply(ex, if (signed != null) envelope(0, "", gson.toJson(answer)) else answer)
    }

    private fun call(method: String, params: JsonArray): JsonElement = when (method) {
        "eth_chainId" -> node("eth_chainId", JsonArray())
        "eth_blockNumber" -> node("eth_blockNumber", JsonArray()) // the app's latency ping
        "eth_supportedEntryPoints" -> JsonArray().apply { add(entryPoint) }
        "eth_estimateUserOperationGas" -> estimate(entryPointOp(params))
        "eth_sendUserOperation" -> send(entryPointOp(params))
        "eth_getUserOperationByHash" -> sent[params[0].asString.lowercase()]?.let { (op, tx) ->
            val receipt = node("eth_getTransactionReceipt", JsonArray().apply { add(tx) }).asJsonObject
            JsonObject().apply {
                add("userOperation", op); addProperty("entryPoint", entryPoint); addProperty("transactionHash", tx)
                add("blockHash", receipt["blockHash"]); add("blockNumber", receipt["blockNumber"])
            }
        } ?: JsonNull.INSTANCE
        "eth_getUserOperationReceipt" -> sent[params[0].asString.lowercase()]?.let { (op, tx) -> receiptOf(params[0].asString, op, tx) } ?: JsonNull.INSTANCE
        else -> throw RpcError(-32601, "method $method not supported")
    }

    private fun entryPointOp(params: JsonArray): JsonObject {
        if (params.size() < 2 || !params[1].asString.equals(entryPoint, true)) throw RpcError(-32602, "unsupported entry point")
        return params[0].asJsonObject
    }

    /** Runs the operation through EntryPoint.simulateHandleOp with generous limits and reads back the gas it used. */
    private fun estimate(op: JsonObject): JsonObject {
        val trial = op.deepCopy().apply {
            addProperty("verificationGasLimit", hex(BigInteger.valueOf(2_000_000)))
            addProperty("callGasLimit", hex(BigInteger.valueOf(2_000_000)))
            addProperty("preVerificationGas", hex(preVerificationGas(op)))
            // one price for both caps, so the gas price the EntryPoint charges is known; the prefund stays the op's worst case
            val price = q(op, "maxFeePerGas").max(BigInteger.ONE)
            addProperty("maxFeePerGas", hex(price)); addProperty("maxPriorityFeePerGas", hex(price))
        }
        val data = "simulateHandleOp((address,uint256,bytes,bytes,uint256,uint256,uint256,uint256,uint256,bytes,bytes),address,bytes)"
            .selector() + encode(struct(trial), Address(BigInteger.ZERO), DynamicBytes(ByteArray(0)))
        val revert = revertData(data)
        if (!revert.startsWith("ExecutionResult(uint256,uint256,uint48,uint48,bool,bytes)".selector())) failedOp(revert)
        val words = Numeric.cleanHexPrefix(revert).substring(8).chunked(64).map { BigInteger(it, 16) }
        val preOpGas = words[0]
        val used = words[1].divide(q(trial, "maxFeePerGas"))
        return JsonObject().apply {
            addProperty("preVerificationGas", hex(q(trial, "preVerificationGas")))
            addProperty("verificationGasLimit", hex(preOpGas - q(trial, "preVerificationGas")))
            addProperty("callGasLimit", hex((used - preOpGas).max(BigInteger.valueOf(21_000))))
        }
    }

    /** Checks the owner's signature, then has [executor] call handleOps with the operation; answers the userOpHash. */
    private fun send(op: JsonObject): JsonElement {
        val hash = Numeric.toHexString(Numeric.hexStringToByteArray(ethCall(entryPoint,
            "getUserOpHash((address,uint256,bytes,bytes,uint256,uint256,uint256,uint256,uint256,bytes,bytes))".selector() + encode(struct(op)))))
        val sig = Numeric.hexStringToByteArray(op["signature"].asString)
        val signer = if (sig.size != 65) null else runCatching {
            "0x" + Keys.getAddress(Sign.signedPrefixedMessageToKey(Numeric.hexStringToByteArray(hash),
                Sign.SignatureData(sig[64], sig.copyOfRange(0, 32), sig.copyOfRange(32, 64))))
        }.getOrNull()
        if (signer == null || ownersOf(op).none { signer.equals(it, true) }) throw RpcError(-32507, "Invalid UserOperation signature")
        val data = "handleOps((address,uint256,bytes,bytes,uint256,uint256,uint256,uint256,uint256,bytes,bytes)[],address)".selector() +
            encode(DynamicArray(DynamicStruct::class.java, listOf(struct(op))), Address(executor))
        // An ample fixed gas limit, tried first by one eth_call: ganache's eth_estimateGas re-runs handleOps many times (6-7 s
        // here, longer on a busy machine, past the 10 s the app's bundler client waits for the answer)
        val tx = JsonObject().apply {
            addProperty("from", executor); addProperty("to", entryPoint); addProperty("data", data); addProperty("gas", hex(BigInteger.valueOf(10_000_000)))
        }
        try {
            node("eth_call", JsonArray().apply { add(tx); add("latest") })
        } catch (e: RpcError) {
            e.data?.let { failedOp(it) } ?: throw e
        }
        val txHash = node("eth_sendTransaction", JsonArray().apply { add(tx) }).asString // ganache mines it before answering
        sent[hash.lowercase()] = op to txHash
        return JsonParser.parseString(gson.toJson(hash))
    }

    /**
     * The account's owner(), or a company account's getOwners(); for an account not yet deployed, the owner in its
     * initCode's createAccount(owner, salt), or the owners in createAccount(owners, threshold, salt).
     */
    private fun ownersOf(op: JsonObject): List<String> {
        val sender = op["sender"].asString
        val deployed = node("eth_getCode", JsonArray().apply { add(sender); add("latest") }).asString.length > 2
        val initCall = Numeric.cleanHexPrefix(op["initCode"].asString).drop(40)
        val owner = if (deployed) runCatching { ethCall(sender, "owner()".selector()) }.getOrNull()
        else initCall.takeIf { it.startsWith("createAccount(address,uint256)".selector().drop(2)) }?.drop(8)
        if (owner != null) return listOf("0x" + Numeric.cleanHexPrefix(owner).take(64).takeLast(40))
        // getOwners() answers (offset, length, owners); createAccount's arguments are (offset, threshold, salt, length, owners)
        val words = (if (deployed) Numeric.cleanHexPrefix(ethCall(sender, "getOwners()".selector())) else initCall.drop(8)).chunked(64)
        val at = BigInteger(words[0], 16).toInt() / 32
        return words.subList(at + 1, at + 1 + BigInteger(words[at], 16).toInt()).map { "0x" + it.takeLast(40) }
    }

    private fun receiptOf(userOpHash: String, op: JsonObject, tx: String): JsonObject {
        val receipt = node("eth_getTransactionReceipt", JsonArray().apply { add(tx) }).asJsonObject
        val topic = Hash.sha3String("UserOperationEvent(bytes32,address,address,uint256,bool,uint256,uint256)")
        val event = receipt.getAsJsonArray("logs").map { it.asJsonObject }.first { l ->
            l.getAsJsonArray("topics").let { it[0].asString == topic && it[1].asString.equals(userOpHash, true) }
        }
        val words = Numeric.cleanHexPrefix(event["data"].asString).chunked(64).map { BigInteger(it, 16) } // nonce, success, cost, gas
        return JsonObject().apply {
            addProperty("userOpHash", userOpHash); addProperty("entryPoint", entryPoint); addProperty("sender", op["sender"].asString)
            addProperty("nonce", hex(words[0])); addProperty("success", words[1].signum() != 0)
            addProperty("actualGasCost", hex(words[2])); addProperty("actualGasUsed", hex(words[3]))
            add("logs", receipt["logs"]); add("receipt", receipt)
        }
    }

    /** Calldata cost of the operation as handleOps carries it, plus the transaction's and the operation's fixed shares. */
    private fun preVerificationGas(op: JsonObject): BigInteger {
        val packed = Numeric.hexStringToByteArray(encode(struct(op.deepCopy().apply {
            addProperty("signature", Numeric.toHexString(ByteArray(65) { 1 }))
            listOf("callGasLimit", "verificationGasLimit", "preVerificationGas").forEach { addProperty(it, hex(BigInteger.valueOf(1_000_000))) }
        })))
        return BigInteger.valueOf(21_000L + 18_300L + packed.sumOf { if (it.toInt() == 0) 4L else 16L } + 4L * (packed.size / 32))
    }

    private fun failedOp(revert: String): Nothing {
        if (revert.startsWith("FailedOp(uint256,string)".selector())) {
            @Suppress("UNCHECKED_CAST")
            val out = FunctionReturnDecoder.decode(Numeric.cleanHexPrefix(revert).substring(8),
                listOf(object : TypeReference<Uint256>() {}, object : TypeReference<Utf8String>() {}) as List<TypeReference<Type<*>>>)
            throw RpcError(-32500, out[1].value as String)
        }
        throw RpcError(-32521, "execution reverted: $revert")
    }

    /** The revert data of an eth_call to the EntryPoint (simulations always revert). */
    private fun revertData(data: String): String = try {
        ethCall(entryPoint, data)
        throw RpcError(-32521, "simulation did not revert")
    } catch (e: RpcError) {
        e.data ?: throw e
    }

    private fun ethCall(to: String, data: String): String =
        node("eth_call", JsonArray().apply { add(JsonObject().apply { addProperty("to", to); addProperty("data", data) }); add("latest") }).asString

    private fun node(method: String, params: JsonArray): JsonElement {
        val body = JsonObject().apply { addProperty("jsonrpc", "2.0"); addProperty("id", 1); addProperty("method", method); add("params", params) }
        val res = http.send(HttpRequest.newBuilder(URI(rpcUrl)).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(body))).build(), HttpResponse.BodyHandlers.ofString())
        val json = JsonParser.parseString(res.body()).asJsonObject
        json.getAsJsonObject("error")?.let { err ->
            val data = err["data"]?.let { if (it.isJsonObject) it.asJsonObject["result"] else it }?.takeIf { it.isJsonPrimitive }?.asString
            throw RpcError(err["code"]?.asInt ?: -32000, err["message"]?.asString.orEmpty(), data)
        }
        return json["result"]
    }

    private fun struct(op: JsonObject) = DynamicStruct(
        Address(op["sender"].asString), Uint256(q(op, "nonce")), bytes(op, "initCode"), bytes(op, "callData"),
        Uint256(q(op, "callGasLimit")), Uint256(q(op, "verificationGasLimit")), Uint256(q(op, "preVerificationGas")),
        Uint256(q(op, "maxFeePerGas")), Uint256(q(op, "maxPriorityFeePerGas")), bytes(op, "paymasterAndData"), bytes(op, "signature"),
    )

    private fun bytes(op: JsonObject, name: String) = DynamicBytes(Numeric.hexStringToByteArray(op[name]?.asString ?: "0x"))

    private fun q(op: JsonObject, name: String): BigInteger = op[name]?.asString.let {
        if (it.isNullOrEmpty() || it == "0x") BigInteger.ZERO else if (Numeric.containsHexPrefix(it)) Numeric.toBigInt(it) else BigInteger(it)
    }

    private fun encode(vararg params: Type<*>): String = Numeric.cleanHexPrefix(DefaultFunctionEncoder().encodeParameters(params.toList()))

    private fun String.selector() = Hash.sha3String(this).substring(0, 10)

    private fun hex(n: BigInteger) = Numeric.toHexStringWithPrefix(n)

    private fun signatureHolds(sign: String, message: String): Boolean {
        val sig = Numeric.hexStringToByteArray(sign)
        return sig.size == 65 && runCatching {
            Sign.signedPrefixedMessageToKey(message.toByteArray(), Sign.SignatureData(sig[64], sig.copyOfRange(0, 32), sig.copyOfRange(32, 64)))
        }.isSuccess
    }

    private fun envelope(code: Int, msg: String, res: String?) = JsonObject().apply {
        addProperty("code", code); addProperty("msg", msg)
        add("data", res?.let { JsonObject().apply { addProperty("res", it) } } ?: JsonNull.INSTANCE)
    }

    private fun reply(ex: HttpExchange, body: JsonElement) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private class RpcError(val code: Int, message: String, val data: String? = null) : Exception(message)
}
