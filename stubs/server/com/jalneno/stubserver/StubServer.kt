/*
 * STAND-IN: the replacement of the app's two HTTP APIs (com.data.Service under /api/ and
 * com.data.StoreService under /store/), which cannot be had. A small in-process HTTP server on
 * 127.0.0.1 with real logic over in-memory state seeded from stubs/server/seed.json; each area's
 * calls are in the *Api.kt files beside this one. Run it alone with `StubServerMain`.
 */
package com.jalneno.stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

/** An answer other than 200: the app reads `message` from the body. */
class ApiError(val status: Int, message: String) : RuntimeException(message)

class StubServer(seed: File = File(SEED_FILE)) {

    val gson: Gson = GsonBuilder().serializeNulls().create()

    /** The whole state: the seed's top-level collections, changed by the calls. */
    val state: JsonObject = JsonParser.parseString(seed.readText()).asJsonObject

    /** Bearer token -> user id. */
    val sessions = mutableMapOf<String, Int>()

    /** Set to make every call answer this HTTP status (to try error paths). */
    @Volatile var failAllWith: Int? = null

    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: (Call) -> Any?)

    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null
    var port = 0
        private set

    val apiUrl get() = "http://127.0.0.1:$port/api/"
    val storeApiUrl get() = "http://127.0.0.1:$port/store/"

    init {
        registerCore()
        registerHome()
        registerEvents()
        registerCheckout()
        registerPayments()
        registerOrders()
        registerStores()
        registerProfile()
    }

    /** [path] is matched whole; `{name}` matches one path segment, read with `call.path("name")`. */
    fun route(method: String, path: String, handler: (Call) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val regex = Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)"))
        routes += Route(method, regex, names, handler)
    }

    fun start(port: Int = 0): StubServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        this.port = http.address.port
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            failAllWith?.let { throw ApiError(it, "Serviço indisponível") }
            val path = exchange.requestURI.path
            val route = routes.firstOrNull { it.method == exchange.requestMethod && it.regex.matches(path) }
                ?: throw ApiError(404, "Não encontrado: ${exchange.requestMethod} $path")
            val values = route.regex.matchEntire(path)!!.groupValues.drop(1)
            val call = Call(this, exchange, route.names.zip(values).toMap(), exchange.requestBody.readBytes().decodeToString())
            val result = synchronized(this) { route.handler(call) }
            200 to when (result) {
                is String -> result
                is JsonElement -> gson.toJson(result)
                else -> gson.toJson(result)
            }
        } catch (e: ApiError) {
            e.status to gson.toJson(mapOf("success" to false, "message" to e.message))
        } catch (e: Exception) {
            e.printStackTrace()
            500 to gson.toJson(mapOf("success" to false, "message" to (e.message ?: e.toString())))
        }
        val bytes = body.toByteArray()
        val html = body.startsWith("<")
        exchange.responseHeaders.add("Content-Type", if (html) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    // --- state helpers ---------------------------------------------------------------------------

    fun list(name: String): JsonArray = state.getAsJsonArray(name) ?: JsonArray().also { state.add(name, it) }

    fun find(name: String, id: Int): JsonObject? =
        list(name).map { it.asJsonObject }.firstOrNull { it.get("id")?.asInt == id }

    fun findOr404(name: String, id: Int, what: String): JsonObject =
        find(name, id) ?: throw ApiError(404, "$what não encontrado")

    /** The next free id of a collection. */
    fun nextId(name: String): Int = (list(name).maxOfOrNull { it.asJsonObject.get("id")?.asInt ?: 0 } ?: 0) + 1

    fun ok(vararg fields: Pair<String, Any?>): JsonObject =
        gson.toJsonTree(mapOf("success" to true) + fields.toMap()).asJsonObject

    companion object {
        const val SEED_FILE = "stubs/server/seed.json"
    }
}

/** One request: path parameters, query, body, and who sent it. */
class Call(private val server: StubServer, val exchange: HttpExchange, private val params: Map<String, String>, val body: String) {

    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    fun path(name: String): String = params.getValue(name)

    fun pathInt(name: String): Int = path(name).toIntOrNull() ?: throw ApiError(404, "Não encontrado")

    fun json(): JsonObject = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject

    fun jsonArray(): JsonArray = JsonParser.parseString(body).asJsonArray

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** The signed-in user of a Bearer token, or null. */
    val user: JsonObject?
        get() = header("Authorization")?.removePrefix("Bearer ")?.let { server.sessions[it] }?.let { server.find("users", it) }

    fun requireUser(): JsonObject = user ?: throw ApiError(401, "Faça login para continuar")
}

fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
fun JsonObject.int(name: String): Int? = get(name)?.takeUnless { it.isJsonNull }?.asInt
fun JsonObject.dbl(name: String): Double? = get(name)?.takeUnless { it.isJsonNull }?.asDouble
fun JsonObject.bool(name: String): Boolean = get(name)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
