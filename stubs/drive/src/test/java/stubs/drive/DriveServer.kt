// Stand-in for Google Drive's REST API (v3), the part the app's Drive client uses: an in-process HTTP server on loopback
// that keeps files per account (the bearer token names the account) in its app-data folder and serves listing, metadata,
// media download, multipart create and multipart update, as the served Drive client (google-api-services-drive) sends them:
// GET drive/v3/files?spaces=appDataFolder..., GET [download/]drive/v3/files/{id}[?alt=media],
// POST upload/drive/v3/files?uploadType=multipart, and PATCH (or POST with X-HTTP-Method-Override: PATCH)
// upload/drive/v3/files/{id}?uploadType=multipart.
package stubs.drive

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream

/**
 * Point the app at it with the system property `lorrenex.drive.url` = [url]. Requests carry `Authorization: Bearer TOKEN`;
 * the token is the account's key (the sign-in stand-in hands out the account name as the token).
 */
class DriveServer(port: Int = 0) {
    /** A stored file; [space] is "appDataFolder" for files whose parents name it, else "drive". */
    data class StoredFile(val id: String, var name: String, var mimeType: String, val space: String, var content: ByteArray) {
        val text: String get() = content.toString(Charsets.UTF_8)
    }

    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val accounts = ConcurrentHashMap<String, MutableMap<String, StoredFile>>()
    private val nextId = AtomicInteger(1)

    /** Every request as "METHOD path?query", in order. */
    val requests = CopyOnWriteArrayList<String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                runCatching { sendError(exchange, 500, "internalError", e.toString()) }
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): DriveServer = apply { server.start() }

    fun stop() = server.stop(0)

    /** Puts a file into the account's app-data folder (or [space]); returns its id. */
    fun putFile(account: String, name: String, content: String, mimeType: String = "application/json", space: String = APP_DATA): String {
        val file = StoredFile(newId(), name, mimeType, space, content.toByteArray(Charsets.UTF_8))
        filesOf(account)[file.id] = file
        return file.id
    }

    /** The account's files, in creation order. */
    fun files(account: String): List<StoredFile> = filesOf(account).values.toList()

    private fun filesOf(account: String): MutableMap<String, StoredFile> =
        accounts.computeIfAbsent(account) { java.util.Collections.synchronizedMap(LinkedHashMap()) }

    /**
     * New ids come from one counter shared by all accounts, so they run in sequence and can be
     * predicted, unlike the opaque ids Drive hands out.
     */
    private fun newId() = "standin-file-${nextId.getAndIncrement()}"

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val query = parseQuery(exchange.requestURI.rawQuery)
        requests += exchange.requestMethod + " " + path + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        val method = exchange.requestHeaders.getFirst("X-HTTP-Method-Override") ?: exchange.requestMethod

        val auth = exchange.requestHeaders.getFirst("Authorization")
        // Any non-empty bearer token is accepted and becomes the account key, whereas Drive checks
        // the OAuth token and answers 401 for one that is unknown or expired.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length <= "Bearer ".length) {
            sendError(exchange, 401, "authError", "Request is missing required authentication credential.")
            return
        }
        val files = filesOf(auth.removePrefix("Bearer ").trim())
        val body = readBody(exchange)

        when {
            // Only the spaces parameter is read. Drive filters by q and pages its results, but
            // here q, pageSize, fields and pageToken are ignored, and every match comes back in
            // one response with no nextPageToken.
            method == "GET" && path == "/drive/v3/files" -> {
                val spaces = (query["spaces"] ?: "drive").split(",").map { it.trim() }
                val listed = synchronized(files) { files.values.filter { it.space in spaces } }
                val json = JsonObject()
                json.addProperty("kind", "drive#fileList")
                json.add("files", gson.toJsonTree(listed.map { metadata(it) }))
                sendJson(exchange, 200, json)
            }

            // The client downloads media from /download/drive/v3/files/{id}?alt=media; Drive also takes the plain path.
            method == "GET" && (path.startsWith("/drive/v3/files/") || path.startsWith("/download/drive/v3/files/")) -> {
                val file = files[decode(path.substringAfterLast('/'))] ?: return notFound(exchange, path)
                if (query["alt"] == "media") {
                    exchange.responseHeaders.add("Content-Type", file.mimeType)
                    exchange.sendResponseHeaders(200, file.content.size.toLong().takeIf { it > 0 } ?: -1)
                    exchange.responseBody.write(file.content)
                } else {
                    sendJson(exchange, 200, metadata(file))
                }
            }

            // Only uploadType=multipart is routed here. Media and resumable uploads, which Drive
            // also accepts, fall through to the 404 below.
            method == "POST" && path == "/upload/drive/v3/files" && query["uploadType"] == "multipart" -> {
                val (meta, content) = parseMultipart(exchange, body) ?: return badRequest(exchange)
                val parents = meta.getAsJsonArray("parents")?.map { it.asString } ?: emptyList()
                // Parents other than appDataFolder are dropped, so such a file only lands in the
                // "drive" space and its metadata never lists parents, whereas Drive files it under
                // the named folder.
                val file = StoredFile(
                    newId(),
                    meta.get("name")?.asString ?: "Untitled",
                    meta.get("mimeType")?.asString ?: content.second,
                    if (APP_DATA in parents) APP_DATA else "drive",
                    content.first
                )
                files[file.id] = file
                sendJson(exchange, 200, metadata(file))
            }

            method == "PATCH" && path.startsWith("/upload/drive/v3/files/") && query["uploadType"] == "multipart" -> {
                val file = files[decode(path.removePrefix("/upload/drive/v3/files/"))] ?: return notFound(exchange, path)
                val (meta, content) = parseMultipart(exchange, body) ?: return badRequest(exchange)
                meta.get("name")?.takeIf { !it.isJsonNull }?.let { file.name = it.asString }
                file.mimeType = meta.get("mimeType")?.asString ?: content.second
                file.content = content.first
                sendJson(exchange, 200, metadata(file))
            }

            else -> sendError(exchange, 404, "notFound", "No stand-in route for $method $path")
        }
    }

    /**
     * The fields parameter is ignored, so every call returns these four properties, whereas Drive
     * returns just the properties that fields asks for.
     */
    private fun metadata(file: StoredFile): JsonObject = JsonObject().apply {
        addProperty("kind", "drive#file")
        addProperty("id", file.id)
        addProperty("name", file.name)
        addProperty("mimeType", file.mimeType)
    }

    /** The request body, un-gzipped when the client compressed it. */
    private fun readBody(exchange: HttpExchange): ByteArray {
        val raw = exchange.requestBody.readBytes()
        return if (exchange.requestHeaders.getFirst("Content-Encoding")?.contains("gzip") == true && raw.isNotEmpty()) {
            GZIPInputStream(raw.inputStream()).readBytes()
        } else raw
    }

    /** multipart/related: the JSON metadata part, then the media part (bytes and content type). */
    private fun parseMultipart(exchange: HttpExchange, body: ByteArray): Pair<JsonObject, Pair<ByteArray, String>>? {
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: return null
        val boundary = contentType.split(";").map { it.trim() }
            .firstOrNull { it.startsWith("boundary=") }?.removePrefix("boundary=")?.trim('"') ?: return null
        val parts = splitParts(body, "--$boundary".toByteArray(Charsets.ISO_8859_1))
        if (parts.size < 2) return null
        val (_, metaBytes) = parts[0]
        val (mediaHeaders, mediaBytes) = parts[1]
        val meta = JsonParser.parseString(metaBytes.toString(Charsets.UTF_8)).asJsonObject
        val mediaType = mediaHeaders["content-type"] ?: "application/octet-stream"
        return meta to (mediaBytes to mediaType)
    }

    private fun splitParts(body: ByteArray, delimiter: ByteArray): List<Pair<Map<String, String>, ByteArray>> {
        val parts = mutableListOf<Pair<Map<String, String>, ByteArray>>()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            var partStart = start + delimiter.size
            if (partStart + 1 < body.size && body[partStart] == '-'.code.toByte() && body[partStart + 1] == '-'.code.toByte()) break
            partStart = skipLineBreak(body, partStart)
            val next = indexOf(body, delimiter, partStart)
            if (next < 0) break
            var partEnd = next
            if (partEnd >= 2 && body[partEnd - 2] == '\r'.code.toByte() && body[partEnd - 1] == '\n'.code.toByte()) partEnd -= 2
            else if (partEnd >= 1 && body[partEnd - 1] == '\n'.code.toByte()) partEnd -= 1
            val part = body.copyOfRange(partStart, partEnd)
            val headerEnd = indexOf(part, "\r\n\r\n".toByteArray(), 0)
            val headers = mutableMapOf<String, String>()
            val content = if (headerEnd >= 0) {
                part.copyOfRange(0, headerEnd).toString(Charsets.ISO_8859_1).split("\r\n").forEach { line ->
                    val colon = line.indexOf(':')
                    if (colon > 0) headers[line.substring(0, colon).trim().lowercase()] = line.substring(colon + 1).trim()
                }
                part.copyOfRange(headerEnd + 4, part.size)
            } else part
            parts += headers to content
            start = next
        }
        return parts
    }

    private fun skipLineBreak(bytes: ByteArray, at: Int): Int = when {
        at + 1 < bytes.size && bytes[at] == '\r'.code.toByte() && bytes[at + 1] == '\n'.code.toByte() -> at + 2
        at < bytes.size && bytes[at] == '\n'.code.toByte() -> at + 1
        else -> at
    }

    private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..haystack.size - needle.size) {
            for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw?.split("&")?.filter { it.isNotEmpty() }?.associate {
            val eq = it.indexOf('=')
            if (eq < 0) decode(it) to "" else decode(it.substring(0, eq)) to decode(it.substring(eq + 1))
        } ?: emptyMap()

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun notFound(exchange: HttpExchange, path: String) =
        sendError(exchange, 404, "notFound", "File not found: ${path.substringAfterLast('/')}.")

    private fun badRequest(exchange: HttpExchange) =
        sendError(exchange, 400, "badRequest", "Malformed multipart body.")

    private fun sendError(exchange: HttpExchange, code: Int, reason: String, message: String) {
        val error = JsonObject()
        error.addProperty("code", code)
        error.addProperty("message", message)
        error.add("errors", gson.toJsonTree(listOf(mapOf("domain" to "global", "reason" to reason, "message" to message))))
        sendJson(exchange, code, JsonObject().apply { add("error", error) })
    }

    private fun sendJson(exchange: HttpExchange, code: Int, json: JsonObject) {
        val bytes = gson.toJson(json).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val APP_DATA = "appDataFolder"
    }
}
