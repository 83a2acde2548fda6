// GroceryServer: a small stand-in, for this machine only, for the grocery app's server
// (the /api/v1/... calls of api/GroceryAppService.kt and the /uploads/... icon images) and for
// the outside barcode look-up API (/v2/products). Written from the app's calls, not from any
// published source of the real services. It listens on 127.0.0.1 only, keeps users, tokens and
// subscriptions in memory, and serves catalogue, recipes and products from plain JSON files in its
// data folder (system property "grocery.server.data", else "stubs/server/data" relative to the
// working directory). Run alone: main(args) with an optional port (default 18080).
package com.quatetia.grocery.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** One decoded request: path without the trailing spaces/slashes, query and form fields. */
class Request(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val form: Map<String, String>,
    val headers: Headers,
    /** "http://127.0.0.1:<port>/", used to turn data-file paths into URLs. */
    val baseUrl: String
) {
    fun field(name: String): String = form[name] ?: ""
    fun param(name: String): String = query[name] ?: ""

    /** The token of `Authorization: Bearer <token>` (a bare token is accepted too), or "". */
    val token: String
        get() {
            val value = headers.getFirst("Authorization")?.trim() ?: return ""
            return if (value.startsWith("Bearer ", ignoreCase = true)) value.substring(7).trim() else value
        }
}

/** What a handler answers: a JSON body or raw bytes, with an HTTP status. */
class Reply(val httpCode: Int, val body: ByteArray, val contentType: String) {
    companion object {
        fun json(element: JsonElement, httpCode: Int = 200) =
            Reply(httpCode, GroceryServer.gson.toJson(element).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

        /** The app's envelope: {"data":..., "status":{"code":200,"message":[message]}}. */
        fun ok(data: JsonElement, message: String) = envelope(data, 200, message)

        /** A refusal: HTTP 200, status code [code] (422, 401, 404) and the reason as message[0].
         *  data is an empty object (not null), so the app's Gson models never hold a null data. */
        fun refuse(code: Int, message: String) = envelope(JsonObject(), code, message)

        private fun envelope(data: JsonElement, code: Int, message: String): Reply {
            val status = JsonObject()
            status.addProperty("code", code)
            status.add("message", GroceryServer.gson.toJsonTree(listOf(message)))
            val root = JsonObject()
            root.add("data", data)
            root.add("status", status)
            return json(root)
        }
    }
}

object GroceryServer {
    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var data: DataFiles? = null

    /** In-memory users, tokens and subscriptions. */
    val accounts = Accounts()

    /** The bound port, or -1 when stopped. */
    @Volatile
    var port: Int = -1
        private set

    /** Verbose request logging (on when run through main). */
    @Volatile
    var log: Boolean = false

    /** Starts listening on 127.0.0.1:[port] (0 picks a free port) and answers the bound port.
     *  A second call while running does nothing and answers the running port. */
    @Synchronized
    fun start(port: Int = 18080): Int {
        server?.let { return this.port }
        val files = DataFiles.load(dataDir())
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "grocery-server").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        data = files
        server = http
        executor = pool
        this.port = http.address.port
        return this.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        port = -1
    }

    /** Forgets every user, token and subscription (the data files are left as they are). */
    fun reset() = accounts.clear()

    fun dataDir(): File = File(System.getProperty("grocery.server.data") ?: "stubs/server/data")

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            route(decode(exchange))
        } catch (e: Exception) {
            Reply.json(JsonObject().apply { addProperty("error", e.toString()) }, 500)
        }
        if (log) System.err.println("${exchange.requestMethod} ${exchange.requestURI} -> ${reply.httpCode}")
        exchange.responseHeaders.set("Content-Type", reply.contentType)
        val body = if (exchange.requestMethod == "HEAD") ByteArray(0) else reply.body
        exchange.sendResponseHeaders(reply.httpCode, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
        exchange.close()
    }

    private fun decode(exchange: HttpExchange): Request {
        // URI.getPath() decodes %XX (so "get_all_recipes%20" becomes "get_all_recipes "); the
        // app's recipe-list path ends with a space, so trailing spaces and slashes are dropped.
        val path = (exchange.requestURI.path ?: "/").trimEnd(' ', '/').ifEmpty { "/" }
        val query = parseForm(exchange.requestURI.rawQuery ?: "")
        val bytes = exchange.requestBody.use { it.readBytes() }
        val text = String(bytes, Charsets.UTF_8).trim()
        val form = if (text.startsWith("{")) parseJsonObject(text) else parseForm(text)
        val base = "http://127.0.0.1:$port/"
        return Request(exchange.requestMethod.uppercase(), path, query, form, exchange.requestHeaders, base)
    }

    private fun parseForm(text: String): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            val eq = pair.indexOf('=')
            val key = if (eq < 0) pair else pair.substring(0, eq)
            val value = if (eq < 0) "" else pair.substring(eq + 1)
            map[URLDecoder.decode(key, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
        }
        return map
    }

    private fun parseJsonObject(text: String): Map<String, String> {
        val obj = JsonParser.parseString(text).asJsonObject
        return obj.entrySet().associate { (k, v) -> k to (if (v.isJsonPrimitive) v.asString else v.toString()) }
    }

    private fun route(req: Request): Reply {
        val files = data ?: return Reply.json(JsonObject(), 503)
        val p = req.path
        return when {
            p == "/api/v1/users/sign_up" -> post(req) { accounts.signUp(it) }
            p == "/api/v1/users/login" -> post(req) { accounts.login(it) }
            p == "/api/v1/users/guest_login" -> post(req) { accounts.guestLogin(it) }
            p == "/api/v1/users/forgot_password" -> post(req) { accounts.forgotPassword(it) }
            p == "/api/v1/users/change_password" ->
                if (req.method == "PATCH" || req.method == "PUT" || req.method == "POST") accounts.changePassword(req)
                else notAllowed()
            p == "/api/v1/subscriptions" -> when (req.method) {
                "GET" -> accounts.getSubscription(req)
                "POST" -> accounts.addSubscription(req)
                else -> notAllowed()
            }
            p == "/api/v1/dashboard/get_all_data" -> get(req) { files.allData(it) }
            p == "/api/v1/recipes/get_all_recipes" -> get(req) { files.recipeList(it) }
            p.startsWith("/api/v1/recipes/get_recipe/") -> get(req) { files.recipeDetail(it, p.substringAfterLast('/')) }
            p == "/v2/products" -> get(req) { files.barcode(it) }
            p.startsWith("/uploads/") -> get(req) { files.upload(p) }
            else -> Reply.json(JsonObject().apply { addProperty("error", "Not found: ${req.method} $p") }, 404)
        }
    }

    private fun post(req: Request, handler: (Request) -> Reply) = if (req.method == "POST") handler(req) else notAllowed()
    private fun get(req: Request, handler: (Request) -> Reply) =
        if (req.method == "GET" || req.method == "HEAD") handler(req) else notAllowed()

    private fun notAllowed() = Reply.json(JsonObject().apply { addProperty("error", "Method not allowed") }, 405)
}

/** Starts the server on args[0] (default 18080) and blocks until the process is stopped. */
fun main(args: Array<String>) {
    val wanted = args.firstOrNull()?.toIntOrNull() ?: 18080
    GroceryServer.log = true
    val port = GroceryServer.start(wanted)
    println("Grocery server stand-in listening on http://127.0.0.1:$port/ (data: ${GroceryServer.dataDir().absolutePath})")
    val done = CountDownLatch(1)
    Runtime.getRuntime().addShutdownHook(Thread { GroceryServer.stop(); done.countDown() })
    done.await()
}
