// Stands in for the app's own server (the RestApiService endpoints, served under api/), the door-lock
// provider's sign-in and device servers (connect/token, v1/me/devices...) and the help-desk ticket host,
// none of which can be had here. A plain JVM HTTP server on the loopback address; its data starts from seed.json.
package com.bridenix.wms.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One server per JVM. The app's Retrofit base URL is fixed once per JVM, so tests keep the same server
 * and call reset() between tests.
 */
object StubServer {

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var store: StubStore? = null

    /** Paths ("/api/login") whose 200 replies go out as 201 Created, as another server may answer; reset() empties it. */
    val answerCreated: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /** "http://<loopback address>:PORT/", or "" before start(). */
    var rootUrl: String = ""
        private set

    /** Starts the server once (a free port when port is 0) and returns its root URL. */
    @Synchronized
    fun start(port: Int = 0): String {
        if (server != null) return rootUrl
        val loopback = InetAddress.getLoopbackAddress()
        val http = HttpServer.create(InetSocketAddress(loopback, port), 0)
        val host = if (loopback is Inet6Address) "[${loopback.hostAddress}]" else loopback.hostAddress
        rootUrl = "http://$host:${http.address.port}/"
        store = StubStore(rootUrl)
        http.createContext("/") { exchange -> handle(exchange) }
        executor = Executors.newCachedThreadPool { runnable -> Thread(runnable, "stub-server").apply { isDaemon = true } }
        http.executor = executor
        http.start()
        server = http
        return rootUrl
    }

    /** Reloads the seed data and drops every token, booking, ticket and device made since. */
    @Synchronized
    fun reset() {
        if (rootUrl.isNotEmpty()) store = StubStore(rootUrl)
        answerCreated.clear()
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        store = null
        rootUrl = ""
    }

    private fun handle(exchange: HttpExchange) {
        val response = try {
            val request = StubRequest.read(exchange)
            val current = synchronized(this) { store } ?: throw IllegalStateException("server stopped")
            synchronized(current) { current.route(request) }
        } catch (e: Exception) {
            StubResponse.json(500, mapOf("status" to "fail", "message" to "Server error: ${e.message}"))
        }
        val code = if (response.code == 200 && exchange.requestURI.path in answerCreated) 201 else response.code
        try {
            response.headers.forEach { (key, value) -> exchange.responseHeaders.add(key, value) }
            exchange.responseHeaders.add("Content-Type", response.contentType)
            if (exchange.requestMethod == "HEAD" || response.body.isEmpty()) {
                exchange.sendResponseHeaders(code, -1)
            } else {
                exchange.sendResponseHeaders(code, response.body.size.toLong())
                exchange.responseBody.write(response.body)
            }
        } finally {
            exchange.close()
        }
    }
}

/** Starts the server on args[0] (or a free port) and prints where each client should point. */
fun main(args: Array<String>) {
    val root = StubServer.start(args.firstOrNull()?.toIntOrNull() ?: 0)
    println("Stand-in server running at $root")
    println("  -Dwms.api.url=${root}api/")
    println("  -Dwms.clay.url=$root")
    println("  -Dwms.clay.identity.url=$root")
    println("  -Dwms.freshdesk.url=${root}freshdesk/tickets")
    println("Press Ctrl+C to stop.")
    Thread.currentThread().join()
}

/** A file part of a multipart body. */
class StubFile(val field: String, val fileName: String, val contentType: String, val bytes: ByteArray)

/**
 * One request: the query and body fields (form, JSON or multipart) merged into params, body first.
 * Nested JSON objects are flattened as "key[sub]", the way the multipart ticket fields are named.
 */
class StubRequest(
    val method: String,
    val path: String,
    val headers: Headers,
    val query: Map<String, String>,
    val body: Map<String, String>,
    val files: List<StubFile>
) {
    fun param(name: String): String = body[name] ?: query[name] ?: ""

    fun has(name: String): Boolean = body.containsKey(name) || query.containsKey(name)

    /** The token of an "Authorization: Bearer ..." header, or null when missing. */
    val bearer: String?
        get() {
            val value = headers.getFirst("Authorization") ?: return null
            return if (value.startsWith("Bearer ", true)) value.substring(7).trim() else null
        }

    companion object {
        fun read(exchange: HttpExchange): StubRequest {
            val rawPath = exchange.requestURI.rawPath ?: "/"
            val path = rawPath.split("/").filter { it.isNotEmpty() }
                .joinToString("/") { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
            val query = parseForm(exchange.requestURI.rawQuery ?: "")
            val bytes = exchange.requestBody.readBytes()
            val body = LinkedHashMap<String, String>()
            val files = ArrayList<StubFile>()
            parseBody(exchange.requestHeaders.getFirst("Content-Type") ?: "", bytes, body, files)
            return StubRequest(exchange.requestMethod.uppercase(), path, exchange.requestHeaders, query, body, files)
        }

        fun parseForm(text: String): Map<String, String> {
            val map = LinkedHashMap<String, String>()
            if (text.isEmpty()) return map
            for (pair in text.split("&")) {
                if (pair.isEmpty()) continue
                val index = pair.indexOf('=')
                val key = if (index < 0) pair else pair.substring(0, index)
                val value = if (index < 0) "" else pair.substring(index + 1)
                map[URLDecoder.decode(key, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
            }
            return map
        }

        /** A multipart body is read only with the boundary its Content-Type declares, as a real server does. */
        private fun parseBody(contentType: String, bytes: ByteArray, body: MutableMap<String, String>, files: MutableList<StubFile>) {
            if (bytes.isEmpty()) return
            val latin = String(bytes, Charsets.ISO_8859_1)
            val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1)
            if (boundary != null && boundary.isNotEmpty() && latin.startsWith("--$boundary")) {
                parseMultipart(latin, boundary, body, files)
                return
            }
            val text = String(bytes, Charsets.UTF_8).trim()
            if (contentType.contains("x-www-form-urlencoded", true) && !text.startsWith("{")) {
                body.putAll(parseForm(text))
                return
            }
            val json = try {
                JsonParser.parseString(text)
            } catch (e: Exception) {
                null
            }
            // A raw JSON text sent through a JSON converter arrives quoted: unwrap it once.
            val element = if (json != null && json.isJsonPrimitive && json.asJsonPrimitive.isString) {
                try {
                    JsonParser.parseString(json.asString)
                } catch (e: Exception) {
                    json
                }
            } else json
            if (element != null && element.isJsonObject) {
                flatten("", element.asJsonObject, body)
            } else if (text.contains("=")) {
                body.putAll(parseForm(text))
            }
        }

        private fun flatten(prefix: String, json: JsonObject, out: MutableMap<String, String>) {
            for ((key, value) in json.entrySet()) {
                val name = if (prefix.isEmpty()) key else "$prefix[$key]"
                when {
                    value.isJsonNull -> out[name] = ""
                    value.isJsonObject -> flatten(name, value.asJsonObject, out)
                    value.isJsonArray -> out[name] = value.asJsonArray.joinToString(",") { scalar(it) }
                    else -> out[name] = value.asString
                }
            }
        }

        private fun scalar(element: JsonElement): String =
            if (element.isJsonPrimitive) element.asString else element.toString()

        private fun parseMultipart(latin: String, boundary: String, body: MutableMap<String, String>, files: MutableList<StubFile>) {
            for (chunk in latin.split("--$boundary")) {
                if (chunk.isEmpty() || chunk.startsWith("--")) continue
                val part = chunk.removePrefix("\r\n")
                val split = part.indexOf("\r\n\r\n")
                if (split < 0) continue
                val headerText = part.substring(0, split)
                val content = part.substring(split + 4).removeSuffix("\r\n")
                val disposition = headerText.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: continue
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val type = headerText.lines().firstOrNull { it.startsWith("Content-Type", true) }
                    ?.substringAfter(":")?.trim() ?: "application/octet-stream"
                val data = content.toByteArray(Charsets.ISO_8859_1)
                if (fileName != null) {
                    files.add(StubFile(name, fileName, type, data))
                } else {
                    body[name] = String(data, Charsets.UTF_8)
                }
            }
        }
    }
}

class StubResponse(
    val code: Int,
    val body: ByteArray,
    val contentType: String = "application/json; charset=utf-8",
    val headers: Map<String, String> = emptyMap()
) {
    companion object {
        private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

        fun json(code: Int, value: Any?): StubResponse = StubResponse(code, gson.toJson(value).toByteArray(Charsets.UTF_8))

        fun ok(value: Any?): StubResponse = json(200, value)

        /** A refusal the app shows: HTTP 200 with status "fail" and the message. */
        fun fail(message: String, extra: Map<String, Any?> = emptyMap()): StubResponse =
            ok(linkedMapOf<String, Any?>("status" to "fail", "message" to message).apply { putAll(extra) })
    }
}
