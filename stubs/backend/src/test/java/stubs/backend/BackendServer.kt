// Stand-in for the app's own REST backend (not available here): an in-process HTTP server on loopback that serves
// the endpoints the app's Retrofit interfaces call (StableApi, CorporateApi), keeps state, and computes each answer
// from the request, its data file (stubs/backend/data.json) and that state. Used by the tests and the start command.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SignatureException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.math.BigInteger
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Hash
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

/** [hosts] fills the data file's ${NAME} placeholders, e.g. EVM_RPC and SOLANA_RPC with the chain stand-ins' URLs. */
/** A request's states as the app reads them (waiting, approved once its threshold of signatures is reached, rejected). */
const val REJECTED = "Audit Rejected"
const val APPROVED = "Audit Approved"

class BackendServer(hosts: Map<String, String> = emptyMap(), dataFile: File = File("stubs/backend/data.json")) {
    private val gson = Gson()
    private val data: JsonObject = JsonParser.parseString(
        hosts.entries.fold(dataFile.readText()) { text, (name, value) -> text.replace("\${$name}", value) }
    ).asJsonObject
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Everything the server has recorded, for tests to read. */
    val deviceEvents = CopyOnWriteArrayList<JsonObject>()
    val transfers = CopyOnWriteArrayList<JsonObject>()
    private val inviteCodes = HashMap<String, String>()      // code -> owner public key
    private val boundCodes = HashMap<String, String>()       // public key -> code it bound
    val points = HashMap<String, Long>()                     // public key -> points
    val messages = CopyOnWriteArrayList<JsonObject>()
    private val companies = HashMap<String, JsonObject>()    // team -> its invitation QR's fields
    /** Keys uploaded to a team's URL (a staff member's new company wallet, or an admin's or boss's own wallet bound), with the team. */
    val uploadedKeys = CopyOnWriteArrayList<JsonObject>()
    /** The key paymaster data is signed with (the local chain's paymaster trusts it); without one none is given. */
    var paymasterKey: ECKeyPair? = null
    private val ids = AtomicInteger(1)
    /** Paths that answer 503, for tests of the app's error paths. */
    val down: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): BackendServer {
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                reply(ex, 500, envelope(JsonNull.INSTANCE, 500, e.toString()))
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val query = params(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val form = if (ex.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) params(body) else emptyMap()
        val p = query + form
        val get = ex.requestMethod == "GET"
        if (path in down) return reply(ex, 503, envelope(JsonNull.INSTANCE, 503, "service unavailable"))
        val answer: JsonElement = when {
            path == "api/v1/block_chains" -> list(data.getAsJsonArray("chains"))
            path == "api/v1/tokens" -> list(filter(data.getAsJsonArray("tokens")) {
                it["chain_flag"].asString == "${p["chain_type"]}_${p["chain_id"]}"
            })
            path.startsWith("api/v1/transactions/") || path.startsWith("api/v1/token_transactions/") ->
                transactionPage(path.substringAfterLast('/'), p["chain_id"], JsonParser.parseString(body).asJsonObject, path.startsWith("api/v1/token"))
            path == "api/v1/app_version" -> appVersion(ex.requestHeaders.getFirst("App-Version")?.toIntOrNull() ?: 0, ex.requestHeaders.getFirst("Skip-Version"))
            path == "api/v1/announcement" -> ok(announcement(JsonParser.parseString(body).asJsonObject["scene"].asString))
            path == "api/v1/mini_app_url" -> ok(obj("url" to data["miniAppUrl"].asString))
            path == "api/v1/cards" -> list(data.getAsJsonArray("cards"))
            path == "api/v1/market" -> obj("data" to data["currencies"], "message" to "", "success" to true)
            path == "api/v1/invite_code/check" -> ok(obj("checkResult" to inviteCodes.containsKey(p["inviteCode"])))
            path == "api/v1/invite_code/bind" -> bindInviteCode(ex, p["publicKey"].orEmpty(), p["inviteCode"].orEmpty())
            path == "api/v1/points" -> queryPoints(ex, p["publicKey"].orEmpty())
            path == "api/v1/domain_resolver" -> data.getAsJsonObject("domains")[p["domain"]]?.let {
                ok(obj("address" to it.asString, "msg" to "", "type" to p["chain_type"].orEmpty()))
            } ?: envelope(JsonNull.INSTANCE, 404, "domain not found")
            path == "api/v1/solana/gas" -> ok(data["solanaGas"])
            path == "api/v1/paymaster/exchange_rate" -> paymasterRate(p["chain_id"], p["token"])?.let { ok(it) } ?: envelope(JsonNull.INSTANCE, 404, "no exchange rate for this token")
            path == "api/v1/paymaster/data" -> verifySigned(ex, body) ?: paymasterData(p["chain_id"].orEmpty(), JsonParser.parseString(body).asJsonObject)
            path == "api/v1/bundler/time" -> ok(obj("serverTime" to (System.currentTimeMillis() / 1000).toString()))
            path == "api/v1/device_events" -> {
                val event = JsonParser.parseString(body).asJsonObject
                deviceEvents += event
                if (event["name"]?.asString == "transfer") recordReported(event)
                ok(obj("id" to ids.getAndIncrement().toString()))
            }
            path == "api/v1/messages/notice" -> ok(obj("needApprovalMessages" to messages.any { needsApprovalOf(it, p["address"]) }))
            path == "api/v1/messages/waiting" -> {
                // The nonce of the last request not rejected: while the chain's sequence number still equals it, that one isn't carried out yet
                val mine = messages.filter { fromOf(it, p["address"]) }
                ok(obj("hasWaitingMsg" to mine.any { it["status"].asString == "W4SIGN" },
                    "nonce" to (mine.lastOrNull { it["status"].asString != REJECTED }?.get("nonce")?.asString ?: "")))
            }
            path == "api/v1/messages" && get -> ok(obj(
                "myRequest" to JsonArray().apply { messages.filter { fromOf(it, p["address"]) }.forEach { add(preview(it)) } },
                "needMyApproval" to JsonArray().apply { messages.filter { needsApprovalOf(it, p["address"]) }.forEach { add(preview(it)) } },
            ))
            path == "api/v1/messages" -> createMessage(ex, body)
            path == "api/v1/messages/approve" -> review(ex, body, approve = true)
            path == "api/v1/messages/reject" -> review(ex, body, approve = false)
            path.startsWith("api/v1/messages/") -> messages.firstOrNull { it["id"].asString == path.substringAfterLast('/') }
                ?.let { ok(it) } ?: envelope(JsonNull.INSTANCE, 404, "no such message")
            path.startsWith("api/v1/teams/") && path.endsWith("/keys") -> uploadKey(ex, path.split('/')[3], body)
            path == "api/v1/ent_info" -> data.getAsJsonObject("teams")[p["key"]]?.let { ok(it) } ?: envelope(JsonNull.INSTANCE, 404, "not a team member")
            else -> return reply(ex, 404, envelope(JsonNull.INSTANCE, 404, "no such endpoint: $path"))
        }
        reply(ex, 200, answer)
    }

    /** A company whose invitation QR names [team]; answers the URL its keys are uploaded to (the QR's "url"). */
    fun addCompany(team: String, company: JsonObject): String {
        companies[team] = company
        return "${url}api/v1/teams/$team/keys"
    }

    /** A request of a kind the company's own admin makes (e.g. "Change Manager"); answers its id. */
    fun addMessage(msg: JsonObject): Int = ids.getAndIncrement().also { msg.addProperty("id", it); messages += msg }

    /**
     * A key uploaded to a team's URL (SW-Time signed). The company's admin, boss or manager binds its own wallet; anyone
     * else joins as staff: its team entry gets the three signers the app computes the account from (manager, or admin
     * when there's none or the manager is the boss; the staff key; the boss, or the admin when the manager is the boss).
     */
    private fun uploadKey(ex: HttpExchange, team: String, body: String): JsonElement {
        verifySigned(ex, body)?.let { return it }
        val company = companies[team] ?: return envelope(JsonNull.INSTANCE, 404, "no such team")
        val req = JsonParser.parseString(body).asJsonObject
        val key = req["key"].asString
        uploadedKeys += req.deepCopy().apply { addProperty("team", team) }
        val (admin, boss, manager) = listOf("admin_key", "boss_key", "manager_key").map { company[it].asString }
        if (listOf(admin, boss, manager).any { it.equals(key, true) }) return ok(obj("id" to ids.getAndIncrement()))
        val signers = when {
            manager.isEmpty() -> listOf(admin, key, boss)
            manager.equals(boss, true) -> listOf(manager, key, admin)
            else -> listOf(manager, key, boss)
        }
        addTeamMember(key, obj("team" to team, "chain_id" to company["chain_id"].asString, "chain_type" to company["chain_type"].asString,
            "aa_address" to req["aa_address"].asString, "owner" to key, "threshold" to 2,
            "create_keys" to JsonArray().apply { signers.forEach { add(it) } }, "sign_keys" to JsonArray().apply { signers.forEach { add(it) } }))
        return ok(obj("id" to ids.getAndIncrement()))
    }

    /** Makes [key] a member of a company wallet (the data file's "teams" entries), as the company's own admin would. */
    fun addTeamMember(key: String, team: JsonObject) = data.getAsJsonObject("teams").add(key, team)

    /** A transfer the app reports (a "transfer" device event, its amount in token units), kept in base units for the history. */
    private fun recordReported(event: JsonObject) {
        val d = JsonParser.parseString(event["data"].asString).asJsonObject
        val contract = d["contract"]?.asString.orEmpty()
        val decimals = data.getAsJsonArray("tokens").map { it.asJsonObject }.firstOrNull {
            it["chain_flag"].asString.endsWith("_" + d["chain_id"].asString) && it["address"].asString.equals(contract, true)
        }?.get("decimals")?.asInt ?: 18
        recordTransfer(d["chain_id"].asString, event["topic2"].asString, event["topic3"].asString,
            java.math.BigDecimal(d["amount"].asString).movePointRight(decimals).toBigInteger().toString(), d["hash"].asString, contract)
    }

    /** A transfer the chain stand-ins report, so that the history endpoints list it. */
    fun recordTransfer(chainId: String, from: String, to: String, value: String, hash: String, contract: String = "") {
        transfers += obj("chain_id" to chainId, "from" to from, "to" to to, "value" to value, "hash" to hash, "contract" to contract,
            "timestamp" to java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString(), "id" to ids.getAndIncrement().toString())
    }

    private fun transactionPage(address: String, chainId: String?, req: JsonObject, token: Boolean): JsonElement {
        val contract = req.getAsJsonObject("params")?.get("contract")?.asString.orEmpty()
        val options = req.getAsJsonObject("options")
        val page = options?.get("page")?.asInt ?: 1
        val size = options?.get("offset")?.asInt ?: 20
        val mine = transfers.filter {
            it["chain_id"].asString == chainId && (it["from"].asString.equals(address, true) || it["to"].asString.equals(address, true)) &&
                (if (token) it["contract"].asString.equals(contract, true) else it["contract"].asString.isEmpty())
        }.sortedByDescending { it["id"].asInt }
        val rows = JsonArray()
        mine.drop((page - 1).coerceAtLeast(0) * size).take(size).forEach {
            rows.add(obj("blockNumber" to "", "from" to it["from"].asString, "hash" to it["hash"].asString, "id" to it["id"].asString,
                "timestamp" to it["timestamp"].asString, "to" to it["to"].asString, "value" to it["value"].asString,
                "extra" to obj("blockHash" to "", "blockNumber" to "", "contractAddress" to it["contract"].asString, "cumulativeGasUsed" to "",
                    "gasPrice" to "", "gasUsed" to "", "nonce" to "", "status" to "1")))
        }
        return list(rows)
    }

    /** A newer version is offered unless it is the one the user skipped. */
    private fun appVersion(current: Int, skipped: String?): JsonElement {
        val latest = data.getAsJsonObject("appVersion")
        return ok(obj("hasNewVersion" to (latest["versionCode"].asString.toInt() > current && latest["versionCode"].asString != skipped), "newVersion" to latest))
    }

    private fun announcement(scene: String): JsonObject {
        val info = data.getAsJsonArray("announcements").map { it.asJsonObject }.firstOrNull { it["scene"].asString == scene }
        return obj("hasAnnouncement" to (info != null), "info" to (info ?: obj("id" to "", "bannerUrl" to "", "content" to "",
            "scene" to scene, "style" to "", "title" to "", "link" to "")))
    }

    /** Each wallet key gets its invite code the first time its points are asked for. */
    /** The invite code of [publicKey], made the first time it is asked for (as a member's own points query does). */
    fun inviteCodeOf(publicKey: String): String = inviteCodes.entries.firstOrNull { it.value == publicKey }?.key
        ?: sha256(publicKey).take(6).uppercase().also { inviteCodes[it] = publicKey }

    private fun paymasterRate(chainId: String?, token: String?): JsonObject? = data.getAsJsonObject("paymasterRates").entrySet()
        .firstOrNull { it.key.equals("${chainId}_$token", true) }?.value?.asJsonObject

    /**
     * Signs the operation's paymaster data with [paymasterKey] as stubs/evm's TokenFeePaymaster checks it (see its
     * getHash); paying with points (token 0x0) first takes the operation's highest fee in points.
     */
    private fun paymasterData(chainId: String, req: JsonObject): JsonElement {
        val key = paymasterKey ?: return envelope(JsonNull.INSTANCE, 503, "no paymaster")
        val rate = paymasterRate(chainId, req["tokenAddress"].asString) ?: return envelope(JsonNull.INSTANCE, 404, "no exchange rate for this token")
        val q = { name: String -> Numeric.toBigInt(req[name].asString) }
        val exchangeRate = rate["exchangeRate"].asString.toBigInteger()
        val token = Numeric.toHexStringWithPrefixZeroPadded(Numeric.toBigInt(req["tokenAddress"].asString), 40)
        if (Numeric.toBigInt(token).signum() == 0) {
            val fee = (q("callGasLimit") + q("verificationGasLimit") + q("preVerificationGas")) * q("maxFeePerGas") * exchangeRate
            val cost = fee.add(BigInteger.TEN.pow(18) - BigInteger.ONE).divide(BigInteger.TEN.pow(18)).toLong()
            val publicKey = req["publicKey"].asString
            val balance = points[publicKey] ?: 0L
            if (balance < cost) return envelope(JsonNull.INSTANCE, 4005, "insufficient points")
            points[publicKey] = balance - cost
        }
        val expiration = BigInteger.valueOf(System.currentTimeMillis() / 1000 + 600)
        val word = { n: BigInteger -> Numeric.toHexStringNoPrefixZeroPadded(n, 64) }
        val hash = { hex: String -> Hash.sha3(Numeric.hexStringToByteArray(req[hex].asString)) }
        val opHash = Hash.sha3(Numeric.hexStringToByteArray(word(q("sender")) + word(q("nonce")) + Numeric.toHexStringNoPrefix(hash("initCode")) +
            Numeric.toHexStringNoPrefix(hash("callData")) + listOf("callGasLimit", "verificationGasLimit", "preVerificationGas",
            "maxFeePerGas", "maxPriorityFeePerGas").joinToString("") { word(q(it)) }))
        val digest = Hash.sha3(Numeric.hexStringToByteArray(Numeric.toHexStringNoPrefix(opHash) + word(chainId.toBigInteger()) +
            word(Numeric.toBigInt(rate["paymaster"].asString)) + word(Numeric.toBigInt(token)) + word(exchangeRate) + word(expiration)))
        val sig = Sign.signPrefixedMessage(digest, key)
        return ok(obj("exchangeRate" to exchangeRate.toString(), "paymaster" to rate["paymaster"].asString, "tokenAddress" to token,
            "sigExpirationTime" to expiration.toString(), "signData" to Numeric.toHexString(sig.r + sig.s + sig.v)))
    }

    private fun queryPoints(ex: HttpExchange, publicKey: String): JsonElement {
        verifySigned(ex, "{\"publicKey\":\"$publicKey\"}")?.let { return it }
        val rules = data.getAsJsonObject("points")
        val code = inviteCodeOf(publicKey)
        return ok(obj("bindPoints" to rules["bindPoints"].asString, "inviteCode" to code, "invitePoints" to rules["invitePoints"].asString,
            "inviteText" to rules["inviteText"].asString.replace("{code}", code), "feePoints" to rules["feePoints"].asString,
            "bindInviteCode" to boundCodes[publicKey].orEmpty(), "payChainIds" to rules["payChainIds"],
            "totalPoints" to (points[publicKey] ?: 0L).toString()))
    }

    private fun bindInviteCode(ex: HttpExchange, publicKey: String, code: String): JsonElement {
        verifySigned(ex, "{\"inviteCode\":\"$code\",\"publicKey\":\"$publicKey\"}")?.let { return it }
        val owner = inviteCodes[code] ?: return envelope(JsonNull.INSTANCE, 4001, "invalid invite code")
        if (owner == publicKey) return envelope(JsonNull.INSTANCE, 4002, "you cannot bind your own invite code")
        if (boundCodes.containsKey(publicKey)) return envelope(JsonNull.INSTANCE, 4003, "an invite code is already bound")
        val rules = data.getAsJsonObject("points")
        boundCodes[publicKey] = code
        points.merge(publicKey, rules["bindPoints"].asLong, Long::plus)
        points.merge(owner, rules["invitePoints"].asLong, Long::plus)
        return ok(obj("points" to rules["bindPoints"].asString))
    }

    private fun createMessage(ex: HttpExchange, body: String): JsonElement {
        verifySigned(ex, body)?.let { return it }
        val req = JsonParser.parseString(body).asJsonObject
        val team = teamOf(req["key"].asString) ?: return envelope(JsonNull.INSTANCE, 4010, "not a team member")
        if (messages.any { it["from_key"].asString == req["key"].asString && it["status"].asString == "W4SIGN" })
            return envelope(JsonNull.INSTANCE, 4011, "a previous request is still waiting for approval")
        val msg = obj("id" to ids.getAndIncrement(), "type" to "Sent", "status" to "W4SIGN", "team" to team["team"].asString,
            "chain_id" to team["chain_id"].asString, "chain_type" to team["chain_type"].asString,
            "from" to team["aa_address"].asString, "from_aa_address" to team["aa_address"].asString, "from_key" to req["key"].asString,
            "from_email" to "", "sender_staff_name" to "", "to" to req["to"].asString, "to_email" to "", "to_key" to "",
            "token_symbol" to req["token_symbol"].asString, "token_decimals" to req["token_decimals"].asString.toInt(),
            "token_contract" to req["token_contract"].asString, "amount" to req["amount"].asString,
            "sender_sign_data" to req["sender_sign_data"].asString, "created_at" to (System.currentTimeMillis() / 1000).toInt(),
            "reviewed_at" to 0, "reviewer_staff_name" to "", "employee" to "", "employee_key" to req["key"].asString, "employee_email" to "",
            "approvers" to JsonArray().apply { team.getAsJsonArray("sign_keys").filterNot { it.asString.equals(req["key"].asString, true) }.forEach { add(it) } },
            "threshold" to (team["threshold"]?.asInt ?: 2), "signatures" to JsonArray(),
            "nonce" to runCatching { JsonParser.parseString(req["sender_sign_data"].asString).asJsonObject["nonce"].asString }.getOrDefault(""))
        messages += msg
        return ok(obj("id" to msg["id"].asInt))
    }

    private fun review(ex: HttpExchange, body: String, approve: Boolean): JsonElement {
        verifySigned(ex, body)?.let { return it }
        val req = JsonParser.parseString(body).asJsonObject
        val msg = messages.firstOrNull { it["id"].asString == req["id"].asString } ?: return envelope(JsonNull.INSTANCE, 404, "no such message")
        if (msg["status"].asString != "W4SIGN") return envelope(JsonNull.INSTANCE, 4012, "this request is already ${msg["status"].asString}")
        if (msg.getAsJsonArray("approvers").none { it.asString == req["key"].asString }) return envelope(JsonNull.INSTANCE, 4013, "not an approver")
        msg.addProperty("reviewed_at", (System.currentTimeMillis() / 1000).toInt())
        if (!approve) {
            msg.addProperty("status", REJECTED)
        } else {
            // The signed data gathers the signatures: a first "Change Manager" approval sends it as sender data, later ones as reviewer data
            val signed = req["reviewer_sign_data"].asString.ifEmpty { req["sender_sign_data"].asString }
            msg.getAsJsonArray("signatures").add(req["reviewer_sign_data"])
            if (req["sender_sign_data"].asString.isNotEmpty()) msg.addProperty("sender_sign_data", req["sender_sign_data"].asString)
            msg.addProperty("hash", req["hash"].asString)
            val count = runCatching { JsonParser.parseString(signed).asJsonObject.getAsJsonArray("sign").size() }.getOrDefault(0)
            if (count >= (msg["threshold"]?.asInt ?: 2)) msg.addProperty("status", APPROVED)
        }
        return ok(obj("id" to msg["id"].asInt))
    }

    private fun fromOf(msg: JsonObject, address: String?) = msg["from"].asString.equals(address, true) || msg["from_key"].asString.equals(address, true)

    private fun needsApprovalOf(msg: JsonObject, address: String?): Boolean = msg["status"].asString == "W4SIGN" &&
        msg.getAsJsonArray("approvers").any { key -> teamOf(key.asString)?.get("owner")?.asString.equals(address, true) || key.asString.equals(address, true) }

    private fun teamOf(key: String): JsonObject? = data.getAsJsonObject("teams")[key]?.asJsonObject

    private fun preview(m: JsonObject) = obj("amount" to m["amount"].asString, "from" to m["from"].asString, "id" to m["id"].asInt,
        "status" to m["status"].asString, "to" to m["to"].asString, "token_symbol" to m["token_symbol"].asString,
        "token_decimals" to m["token_decimals"].asString, "token_contract" to m["token_contract"].asString,
        "employee" to m["employee"].asString, "type" to m["type"].asString)

    /** Checks SW-Sign: an Ethereum personal signature of SW-PublicKey + SW-Nonce + body by that key. Null when it holds. */
    private fun verifySigned(ex: HttpExchange, signedBody: String): JsonElement? {
        val h = ex.requestHeaders
        val sign = h.getFirst("SW-Sign") ?: return envelope(JsonNull.INSTANCE, 401, "missing signature")
        val nonce = h.getFirst("SW-Nonce").orEmpty()
        val prefix = h.getFirst("SW-PublicKey") ?: h.getFirst("SW-Time").orEmpty()
        val sig = Numeric.hexStringToByteArray(sign)
        if (sig.size != 65) return envelope(JsonNull.INSTANCE, 401, "bad signature")
        val recovered = try {
            Sign.signedPrefixedMessageToKey((prefix + nonce + signedBody).toByteArray(),
                Sign.SignatureData(sig[64], sig.copyOfRange(0, 32), sig.copyOfRange(32, 64)))
        } catch (e: SignatureException) {
            return envelope(JsonNull.INSTANCE, 401, "bad signature")
        }
        val publicKey = h.getFirst("SW-PublicKey")
        return if (publicKey == null || Numeric.toHexStringWithPrefixZeroPadded(recovered, 128).equals(publicKey, true)) null
        else envelope(JsonNull.INSTANCE, 401, "signature does not match the public key")
    }

    private fun ok(data: JsonElement?) = envelope(data ?: JsonNull.INSTANCE, 0, "")
    private fun list(rows: JsonArray) = ok(obj("list" to rows))
    private fun envelope(data: JsonElement, code: Int, msg: String) = obj("code" to code, "msg" to msg, "data" to data)

    private fun filter(rows: JsonArray, keep: (JsonObject) -> Boolean) = JsonArray().apply { rows.map { it.asJsonObject }.filter(keep).forEach { add(it) } }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) ->
            when (v) {
                null -> add(k, JsonNull.INSTANCE)
                is JsonElement -> add(k, v)
                is Boolean -> addProperty(k, v)
                is Number -> addProperty(k, v)
                else -> addProperty(k, v.toString())
            }
        }
    }

    private fun reply(ex: HttpExchange, status: Int, body: JsonElement) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.contains('=') }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun sha256(s: String) = Numeric.toHexStringNoPrefix(MessageDigest.getInstance("SHA-256").digest(s.toByteArray()))
}
