// Stand-in for a Solana JSON-RPC node (no served package runs one): an in-process HTTP server on loopback that answers
// the methods the app's SolanaRpcClient sends, keeps a ledger (lamports, SPL mints and token accounts), and executes sent
// transactions: decodes the wire format, verifies the ed25519 signatures, checks the blockhash, charges the fee and
// applies System Program transfers, SPL Token transfer / transferChecked and Associated Token Account create(Idempotent).
// The app's own program (APP_PROGRAM, called by its SolanaInitSpl instruction) is run as what its inputs allow: it is
// given one read-only account and no writable one, so it changes no account; the other instructions then run as usual.
package stubs.solana

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.math.BigInteger
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import org.bouncycastle.math.ec.rfc8032.Ed25519

class SolanaRpcServer {
    class TokenAccount(val mint: String, val owner: String, var amount: BigInteger)
    class Mint(val decimals: Int, var supply: BigInteger, val authority: String?)

    /** The ledger: lamports per address, token accounts (address -> mint, owner, amount), mints (address -> decimals, supply). */
    val lamports = HashMap<String, Long>()
    val tokenAccounts = HashMap<String, TokenAccount>()
    val mints = HashMap<String, Mint>()
    /** Signatures of the transactions it executed (first signature, base58) -> slot. */
    val processed = LinkedHashMap<String, Long>()

    private val issuedBlockhashes = HashMap<String, Long>()   // blockhash -> last valid block height
    private var slot = 1L
    private val random = SecureRandom()
    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): SolanaRpcServer {
        server.createContext("/") { ex -> handle(ex) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    // ---- test helpers -------------------------------------------------------------------------------------------------

    @Synchronized
    fun airdrop(address: String, amount: Long) {
        lamports[address] = (lamports[address] ?: 0L) + amount
    }

    @Synchronized
    fun balance(address: String): Long = lamports[address] ?: 0L

    /** Creates a mint at a fresh address and returns the address. */
    @Synchronized
    fun createMint(decimals: Int, authority: String? = null): String {
        val address = Base58.encode(ByteArray(32).also { random.nextBytes(it) })
        mints[address] = Mint(decimals, BigInteger.ZERO, authority)
        lamports[address] = rentExempt(MINT_SIZE)
        return address
    }

    /** Mints [amount] base units to the associated token account of [owner], creating it; returns that account's address. */
    @Synchronized
    fun mintTo(mint: String, owner: String, amount: BigInteger): String {
        val m = mints[mint] ?: error("no mint $mint")
        val ata = associatedTokenAddress(owner, mint)
        val account = tokenAccounts.getOrPut(ata) { TokenAccount(mint, owner, BigInteger.ZERO) }
        lamports.putIfAbsent(ata, rentExempt(TOKEN_ACCOUNT_SIZE))
        account.amount += amount
        m.supply += amount
        return ata
    }

    @Synchronized
    fun tokenBalance(tokenAccount: String): BigInteger = tokenAccounts[tokenAccount]?.amount ?: BigInteger.ZERO

    // ---- JSON-RPC -----------------------------------------------------------------------------------------------------

    private class RpcError(val code: Int, message: String) : Exception(message)

    private fun handle(ex: HttpExchange) {
        val reply = try {
            // A batch request, which is a JSON array, fails asJsonObject and gets the Parse error
            // reply, while a real Solana node answers a batch with an array of replies.
            val request = JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
            val id = request["id"] ?: JsonNull.INSTANCE
            try {
                val params = request["params"]?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
                val result = synchronized(this) { call(request["method"].asString, params) }
                JsonObject().apply { addProperty("jsonrpc", "2.0"); add("result", result); add("id", id) }
            } catch (e: RpcError) {
                errorReply(id, e.code, e.message.orEmpty())
            } catch (e: Exception) {
                errorReply(id, -32602, "Invalid params: $e")
            }
        } catch (e: Exception) {
            errorReply(JsonNull.INSTANCE, -32700, "Parse error")
        }
        val bytes = gson.toJson(reply).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun errorReply(id: JsonElement, code: Int, message: String) = JsonObject().apply {
        addProperty("jsonrpc", "2.0")
        add("error", JsonObject().apply { addProperty("code", code); addProperty("message", message) })
        add("id", id)
    }

    /**
     * Only the leading params each method reads are used, so encoding, commitment and other
     * options have no effect. getAccountInfo therefore always gives token and mint accounts in the
     * jsonParsed shape, where a real node defaults to base64.
     */
    private fun call(method: String, p: JsonArray): JsonElement = when (method) {
        "getBalance" -> withContext(num(balance(p[0].asString)))
        "getAccountInfo" -> withContext(accountJson(p[0].asString) ?: JsonNull.INSTANCE)
        "getTokenAccountsByOwner" -> {
            val owner = p[0].asString
            val filter = p[1].asJsonObject
            val mint = filter["mint"]?.asString
            val programId = filter["programId"]?.asString
            // Only the original Token program id is accepted here, while a real node also accepts
            // the Token-2022 program id and lists its accounts.
            if (mint == null && programId != TOKEN_PROGRAM) throw RpcError(-32602, "Invalid param: unrecognized Token program id")
            if (mint != null && mint !in mints) throw RpcError(-32602, "Invalid param: could not find mint")
            val list = JsonArray()
            tokenAccounts.filter { (_, a) -> a.owner == owner && (mint == null || a.mint == mint) }.keys.sorted().forEach { address ->
                list.add(JsonObject().apply { addProperty("pubkey", address); add("account", accountJson(address)) })
            }
            withContext(list)
        }
        "getTokenSupply" -> {
            val m = mints[p[0].asString] ?: throw RpcError(-32602, "Invalid param: not a Token mint")
            withContext(tokenAmountJson(m.supply, m.decimals))
        }
        "getLatestBlockhash" -> {
            val hash = Base58.encode(MessageDigest.getInstance("SHA-256").digest(ByteArray(32).also { random.nextBytes(it) }))
            // The slot moves on only when a transaction executes, so a blockhash here lapses after
            // 150 executed transactions however much time passes. On a real cluster slots advance
            // with time, and a blockhash lapses after about a minute.
            issuedBlockhashes[hash] = slot + 150
            withContext(JsonObject().apply { addProperty("blockhash", hash); addProperty("lastValidBlockHeight", slot + 150) })
        }
        "getMinimumBalanceForRentExemption" -> num(rentExempt(p[0].asLong))
        "getFeeForMessage" -> {
            val message = Message.parse(ByteReader(decode(p[0].asString, "base64")))
            withContext(if (message.recentBlockhash in issuedBlockhashes) num(fee(message)) else JsonNull.INSTANCE)
        }
        "getEpochInfo" -> JsonObject().apply {
            // Block height is reported equal to the slot here, while on a real cluster it falls
            // behind the slot whenever a slot is skipped.
            addProperty("absoluteSlot", slot); addProperty("blockHeight", slot); addProperty("epoch", slot / 432000)
            addProperty("slotIndex", slot % 432000); addProperty("slotsInEpoch", 432000); addProperty("transactionCount", processed.size)
        }
        "sendTransaction" -> {
            val encoding = p.takeIf { it.size() > 1 }?.get(1)?.asJsonObject?.get("encoding")?.asString ?: "base58"
            // Execution and commit happen inside this call, so a failure comes back as this call's
            // RPC error and success is final at once. A real node returns the signature after
            // preflight simulation, and the transaction lands or fails later.
            JsonPrimitive(execute(decode(p[0].asString, encoding)))
        }
        else -> throw RpcError(-32601, "Method not found")
    }

    private fun num(n: Long): JsonElement = JsonPrimitive(n)

    private fun withContext(value: JsonElement) = JsonObject().apply {
        add("context", JsonObject().apply { addProperty("apiVersion", "1.18.26"); addProperty("slot", slot) })
        add("value", value)
    }

    private fun decode(text: String, encoding: String): ByteArray = when (encoding) {
        "base58" -> Base58.decode(text)
        "base64" -> Base64.getDecoder().decode(text)
        else -> throw RpcError(-32602, "Invalid params: unsupported encoding: $encoding")
    }

    private fun tokenAmountJson(amount: BigInteger, decimals: Int) = JsonObject().apply {
        val ui = BigDecimal(amount).movePointLeft(decimals)
        addProperty("amount", amount.toString())
        addProperty("decimals", decimals)
        addProperty("uiAmount", ui.toDouble())
        addProperty("uiAmountString", ui.stripTrailingZeros().toPlainString())
    }

    /** The account in the jsonParsed shape, or null when the address holds nothing. */
    private fun accountJson(address: String): JsonObject? {
        val token = tokenAccounts[address]
        val mint = mints[address]
        val lamportsHeld = lamports[address] ?: 0L
        if (token == null && mint == null && lamportsHeld == 0L) return null
        return JsonObject().apply {
            when {
                token != null -> add("data", JsonObject().apply {
                    add("parsed", JsonObject().apply {
                        add("info", JsonObject().apply {
                            addProperty("isNative", false); addProperty("mint", token.mint); addProperty("owner", token.owner)
                            addProperty("state", "initialized"); add("tokenAmount", tokenAmountJson(token.amount, mints[token.mint]!!.decimals))
                        })
                        addProperty("type", "account")
                    })
                    addProperty("program", "spl-token"); addProperty("space", TOKEN_ACCOUNT_SIZE)
                })
                mint != null -> add("data", JsonObject().apply {
                    add("parsed", JsonObject().apply {
                        add("info", JsonObject().apply {
                            addProperty("decimals", mint.decimals); add("freezeAuthority", JsonNull.INSTANCE)
                            addProperty("isInitialized", true); addProperty("mintAuthority", mint.authority)
                            addProperty("supply", mint.supply.toString())
                        })
                        addProperty("type", "mint")
                    })
                    addProperty("program", "spl-token"); addProperty("space", MINT_SIZE)
                })
                else -> add("data", JsonArray().apply { add(""); add("base64") })
            }
            addProperty("executable", false)
            addProperty("lamports", lamportsHeld)
            addProperty("owner", if (token != null || mint != null) TOKEN_PROGRAM else SYSTEM_PROGRAM)
            addProperty("rentEpoch", 0)
            addProperty("space", if (token != null) TOKEN_ACCOUNT_SIZE else if (mint != null) MINT_SIZE else 0)
        }
    }

    // ---- transactions -------------------------------------------------------------------------------------------------

    private class Instruction(val programIndex: Int, val accounts: IntArray, val data: ByteArray)

    private class Message(
        val numRequiredSignatures: Int, val numReadonlySigned: Int, val numReadonlyUnsigned: Int,
        val keys: List<String>, val recentBlockhash: String, val instructions: List<Instruction>,
    ) {
        fun isSigner(i: Int) = i < numRequiredSignatures
        fun isWritable(i: Int) =
            if (i < numRequiredSignatures) i < numRequiredSignatures - numReadonlySigned else i < keys.size - numReadonlyUnsigned

        companion object {
            /** Legacy or v0 message (v0 without address-table lookups). */
            fun parse(r: ByteReader): Message {
                var first = r.u8()
                val versioned = first and 0x80 != 0
                if (versioned) {
                    if (first and 0x7f != 0) throw RpcError(-32602, "invalid transaction: unsupported message version")
                    first = r.u8()
                }
                val header = intArrayOf(first, r.u8(), r.u8())
                val keys = List(r.compactU16()) { Base58.encode(r.bytes(32)) }
                val blockhash = Base58.encode(r.bytes(32))
                val instructions = List(r.compactU16()) {
                    val program = r.u8()
                    val accounts = IntArray(r.compactU16()) { r.u8() }
                    Instruction(program, accounts, r.bytes(r.compactU16()))
                }
                if (versioned && r.compactU16() != 0) throw RpcError(-32602, "invalid transaction: address table lookups are not supported")
                if (r.remaining() != 0) throw RpcError(-32602, "invalid transaction: trailing bytes")
                if (header[0] > keys.size || instructions.any { ix -> ix.programIndex >= keys.size || ix.accounts.any { it >= keys.size } })
                    throw RpcError(-32602, "invalid transaction: Transaction failed to sanitize accounts offsets correctly")
                return Message(header[0], header[1], header[2], keys, blockhash, instructions)
            }
        }
    }

    private class ByteReader(val buf: ByteArray) {
        var pos = 0
        fun remaining() = buf.size - pos
        fun u8(): Int {
            if (pos >= buf.size) throw RpcError(-32602, "invalid transaction: unexpected end of data")
            return buf[pos++].toInt() and 0xff
        }
        fun bytes(n: Int): ByteArray {
            if (n > remaining()) throw RpcError(-32602, "invalid transaction: unexpected end of data")
            return buf.copyOfRange(pos, pos + n).also { pos += n }
        }
        fun compactU16(): Int {
            var value = 0
            for (shift in 0 until 3) {
                val b = u8()
                value = value or ((b and 0x7f) shl (7 * shift))
                if (b and 0x80 == 0) return value
            }
            throw RpcError(-32602, "invalid transaction: compact-u16 overflow")
        }
    }

    private fun fee(m: Message): Long {
        var unitLimit: Long? = null
        var microLamports = 0L
        var others = 0
        for (ix in m.instructions) {
            if (m.keys[ix.programIndex] != COMPUTE_BUDGET_PROGRAM) { others++; continue }
            val d = le(ix.data)
            // Tag 1 (RequestHeapFrame) is refused here with an error, though the real Compute
            // Budget program accepts it.
            when (ix.data.firstOrNull()?.toInt()) {
                2 -> unitLimit = (d.getInt(1).toLong() and 0xffffffffL)
                3 -> microLamports = d.getLong(1)
                4 -> {}
                else -> throw RpcError(-32002, "Transaction simulation failed: invalid compute budget instruction")
            }
        }
        val limit = minOf(unitLimit ?: (200_000L * others), 1_400_000L)
        val priority = BigInteger.valueOf(microLamports).multiply(BigInteger.valueOf(limit))
            .add(BigInteger.valueOf(999_999)).divide(BigInteger.valueOf(1_000_000)).toLong()
        return LAMPORTS_PER_SIGNATURE * m.numRequiredSignatures + priority
    }

    /** Verifies and executes a wire transaction against the ledger; returns its first signature (base58). */
    private fun execute(wire: ByteArray): String {
        val r = ByteReader(wire)
        val signatures = List(r.compactU16()) { r.bytes(64) }
        val messageBytes = wire.copyOfRange(r.pos, wire.size)
        val m = Message.parse(r)
        if (signatures.size != m.numRequiredSignatures || m.numRequiredSignatures == 0)
            throw RpcError(-32602, "invalid transaction: Transaction failed to sanitize: signature count mismatch")
        for (i in signatures.indices) {
            if (!Ed25519.verify(signatures[i], 0, Base58.decode(m.keys[i]), 0, messageBytes, 0, messageBytes.size))
                throw RpcError(-32003, "Transaction signature verification failure")
        }
        val signature = Base58.encode(signatures[0])
        if (signature in processed) throw RpcError(-32002, "Transaction simulation failed: This transaction has already been processed")
        val lastValid = issuedBlockhashes[m.recentBlockhash]
        if (lastValid == null || lastValid < slot) throw RpcError(-32002, "Transaction simulation failed: Blockhash not found")
        if (!m.isWritable(0)) throw RpcError(-32602, "invalid transaction: fee payer must be a writable signer")

        // Execute on copies, committed only when every instruction succeeds.
        val lam = HashMap(lamports)
        val tokens = HashMap(tokenAccounts.mapValues { (_, a) -> TokenAccount(a.mint, a.owner, a.amount) })
        val supply = mints.mapValues { it.value.supply }
        val before = HashMap(lam)
        val feePayer = m.keys[0]
        val fee = fee(m)
        if ((lam[feePayer] ?: 0L) == 0L && feePayer !in tokens)
            throw RpcError(-32002, "Transaction simulation failed: Attempt to debit an account but found no record of a prior credit.")
        if ((lam[feePayer] ?: 0L) < fee) throw RpcError(-32002, "Transaction simulation failed: Insufficient funds for fee")
        lam[feePayer] = lam[feePayer]!! - fee

        m.instructions.forEachIndexed { n, ix ->
            fun fail(msg: String): Nothing = throw RpcError(-32002, "Transaction simulation failed: Error processing Instruction $n: $msg")
            fun account(k: Int): String = if (k < ix.accounts.size) m.keys[ix.accounts[k]] else fail("not enough account keys given to the instruction")
            fun requireSigner(k: Int) { if (!m.isSigner(ix.accounts[k])) fail("missing required signature for instruction") }
            fun requireWritable(k: Int) { if (!m.isWritable(ix.accounts[k])) fail("instruction changed the balance of a read-only account") }
            val data = le(ix.data)
            when (m.keys[ix.programIndex]) {
                COMPUTE_BUDGET_PROGRAM -> {}
                SYSTEM_PROGRAM -> {
                    if (ix.data.size < 4 || data.getInt(0) != 2 || ix.data.size != 12) fail("invalid instruction data (this stand-in runs System Program transfers only)")
                    val amount = data.getLong(4)
                    val from = account(0); val to = account(1)
                    requireSigner(0); requireWritable(0); requireWritable(1)
                    if (from in tokens || from in mints) fail("invalid account data for instruction (from must not carry data)")
                    if (amount < 0 || (lam[from] ?: 0L) < amount) fail("custom program error: 0x1")
                    lam[from] = (lam[from] ?: 0L) - amount
                    lam[to] = (lam[to] ?: 0L) + amount
                }
                TOKEN_PROGRAM -> {
                    val tag = ix.data.firstOrNull()?.toInt()
                    val checked = tag == 12
                    // Only Transfer and TransferChecked run, and instructions such as MintTo or
                    // Burn fail here though the real Token program executes them. Test code adds
                    // tokens with mintTo instead.
                    if ((tag != 3 || ix.data.size != 9) && (!checked || ix.data.size != 10)) fail("invalid instruction data (this stand-in runs Transfer and TransferChecked only)")
                    val amount = BigInteger(java.lang.Long.toUnsignedString(data.getLong(1)))
                    val source = tokens[account(0)] ?: fail("invalid account data for instruction")
                    val destIndex = if (checked) 2 else 1
                    val dest = tokens[account(destIndex)] ?: fail("invalid account data for instruction")
                    val authority = account(if (checked) 3 else 2)
                    requireWritable(0); requireWritable(destIndex)
                    if (checked) {
                        if (account(1) != source.mint) fail("custom program error: 0x3")
                        if (ix.data[9].toInt() != mints[source.mint]!!.decimals) fail("custom program error: 0x12")
                    }
                    if (source.mint != dest.mint) fail("custom program error: 0x3")
                    // Only the token account's owner can authorise a transfer here. A delegate
                    // approved by the owner, which the real Token program accepts, fails with 0x4,
                    // and multisig authorities are not handled.
                    if (authority != source.owner) fail("custom program error: 0x4")
                    requireSigner(if (checked) 3 else 2)
                    if (source.amount < amount) fail("custom program error: 0x1")
                    source.amount -= amount
                    dest.amount += amount
                }
                ASSOCIATED_TOKEN_PROGRAM -> {
                    val idempotent = when {
                        ix.data.isEmpty() || (ix.data.size == 1 && ix.data[0].toInt() == 0) -> false
                        ix.data.size == 1 && ix.data[0].toInt() == 1 -> true
                        else -> fail("invalid instruction data")
                    }
                    // Only the first four accounts are read. The real Associated Token Account
                    // program also expects the System Program and the Token program among the
                    // instruction's accounts.
                    val payer = account(0); val ata = account(1); val wallet = account(2); val mint = account(3)
                    if (associatedTokenAddress(wallet, mint) != ata) fail("Provided seeds do not result in a valid address")
                    if (mint !in mints) fail("invalid account data for instruction (not a mint)")
                    val existing = tokens[ata]
                    if (existing != null) {
                        if (!idempotent) fail("custom program error: 0x0")
                        if (existing.owner != wallet || existing.mint != mint) fail("custom program error: 0x4")
                    } else {
                        requireSigner(0); requireWritable(0); requireWritable(1)
                        val rent = rentExempt(TOKEN_ACCOUNT_SIZE)
                        val topUp = maxOf(0L, rent - (lam[ata] ?: 0L))
                        if ((lam[payer] ?: 0L) < topUp) fail("custom program error: 0x1")
                        lam[payer] = (lam[payer] ?: 0L) - topUp
                        lam[ata] = (lam[ata] ?: 0L) + topUp
                        tokens[ata] = TokenAccount(mint, wallet, BigInteger.ZERO)
                    }
                }
                APP_PROGRAM -> // one read-only account and none writable: it can change no account
                    if (ix.accounts.size != 1 || m.isWritable(ix.accounts[0])) fail("this stand-in runs the app's program with one read-only account only")
                else -> throw RpcError(-32002, "Transaction simulation failed: Attempt to load a program that does not exist")
            }
        }

        // Rent: an account may not be left holding lamports below its rent-exempt minimum unless it already did.
        m.keys.forEachIndexed { i, key ->
            val post = lam[key] ?: 0L
            val pre = before[key] ?: 0L
            val min = rentExempt(if (key in tokens) TOKEN_ACCOUNT_SIZE else if (key in mints) MINT_SIZE else 0)
            if (post != pre && post in 1 until min && !(pre in 1 until min && post <= pre))
                throw RpcError(-32002, "Transaction simulation failed: Transaction results in an account ($i) with insufficient funds for rent")
        }

        lamports.clear(); lamports.putAll(lam.filterValues { it != 0L })
        tokenAccounts.clear(); tokenAccounts.putAll(tokens)
        supply.forEach { (k, v) -> mints[k]!!.supply = v }
        slot++
        processed[signature] = slot
        return signature
    }

    private fun le(bytes: ByteArray): ByteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)

    companion object {
        const val SYSTEM_PROGRAM = "11111111111111111111111111111111"
        const val TOKEN_PROGRAM = "TokenkegQfeZyiNwAJbNbGKPFXCWuBvf9Ss623VQ5DA"
        const val ASSOCIATED_TOKEN_PROGRAM = "ATokenGPvbdGVxr1b2hvZbsiqW5xWH25efTNsLJA8knL"
        const val COMPUTE_BUDGET_PROGRAM = "ComputeBudget111111111111111111111111111111"
        const val APP_PROGRAM = "4MNPdKu9wFMvEeZBMt3Eipfs5ovVWTJb31pEXDJAAxX5"
        const val LAMPORTS_PER_SIGNATURE = 5000L
        const val TOKEN_ACCOUNT_SIZE = 165L
        const val MINT_SIZE = 82L

        /** Rent-exempt minimum: (128 bytes of account overhead + data) * 3480 lamports per byte-year * 2 years. */
        fun rentExempt(dataLen: Long): Long = (128 + dataLen) * 3480 * 2

        /** The program address of [owner, token program, mint] under the Associated Token Account program. */
        fun associatedTokenAddress(owner: String, mint: String): String {
            for (bump in 255 downTo 0) {
                val sha = MessageDigest.getInstance("SHA-256")
                listOf(Base58.decode(owner), Base58.decode(TOKEN_PROGRAM), Base58.decode(mint), byteArrayOf(bump.toByte()),
                    Base58.decode(ASSOCIATED_TOKEN_PROGRAM), "ProgramDerivedAddress".toByteArray()).forEach { sha.update(it) }
                val candidate = sha.digest()
                if (!Ed25519.validatePublicKeyPartial(candidate, 0)) return Base58.encode(candidate)
            }
            error("no viable bump seed")
        }
    }

    object Base58 {
        private const val ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"
        private val BASE = BigInteger.valueOf(58)

        fun encode(bytes: ByteArray): String {
            var n = BigInteger(1, bytes)
            val sb = StringBuilder()
            while (n.signum() > 0) {
                val (q, rem) = n.divideAndRemainder(BASE)
                sb.append(ALPHABET[rem.toInt()]); n = q
            }
            bytes.takeWhile { it.toInt() == 0 }.forEach { _ -> sb.append('1') }
            return sb.reverse().toString()
        }

        fun decode(text: String): ByteArray {
            var n = BigInteger.ZERO
            for (c in text) {
                val digit = ALPHABET.indexOf(c)
                if (digit < 0) throw RpcError(-32602, "Invalid param: invalid base58 character '$c'")
                n = n.multiply(BASE).add(BigInteger.valueOf(digit.toLong()))
            }
            val body = n.toByteArray().let { if (it.size > 1 && it[0].toInt() == 0) it.copyOfRange(1, it.size) else it }
            val zeros = text.takeWhile { it == '1' }.length
            return ByteArray(zeros) + (if (n.signum() == 0) ByteArray(0) else body)
        }
    }
}
