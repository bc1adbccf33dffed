package stubs

/**
 * A stand-in for the app's server, for tests and the README start: on 127.0.0.1 it answers the
 * calls of AnalyticsApi and TasksApi (paths relative to a base URL ending in "/") in the app's
 * ServerResult envelope, and serves the offered APK. Shared tasks are kept in memory only.
 */

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

class StubServer(
    private val versionCode: Int,
    private val versionName: String,
    private val apk: File,
) {
    /** A shared task as posted (SharedTaskDto), with the ids of its checked items. */
    private data class Shared(val task: JsonObject, val checked: MutableSet<Long>)

    // A plain map: the server's default executor handles one exchange at a time.
    private val shared = mutableMapOf<String, Shared>()
    private lateinit var server: HttpServer

    fun start(port: Int = 0): StubServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return this
    }

    val baseUrl: String
        get() = "http://localhost:${server.address.port}/"

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        // Links and the APK URL use the address the app called, so they match its base URL.
        val host = exchange.requestHeaders.getFirst("Host")
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").associate {
            val (name, value) = (it.split("=", limit = 2) + "").map { part -> URLDecoder.decode(part, "UTF-8") }
            name to value
        }
        when ("${exchange.requestMethod} ${exchange.requestURI.path}") {
            // The app's sysName comes as the app query parameter; every app gets the same offer.
            "GET /settings/v2" -> query["app"]?.let {
                exchange.answer(buildJsonObject {
                    put("appVersion", versionName)
                    put("downloadFile", "http://$host/files/${apk.name}")
                    put("versionCode", versionCode)
                })
            } ?: exchange.notFound()
            "GET /files/${apk.name}" -> {
                val bytes = apk.readBytes()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
            "POST /task/share" -> {
                val task = exchange.body().jsonObject
                val tag = UUID.randomUUID().toString()
                val checked = task.items().filter { it["isChecked"]?.jsonPrimitive?.booleanOrNull == true }
                shared[tag] = Shared(task, checked.mapTo(mutableSetOf()) { it.id() })
                exchange.answer(buildJsonObject {
                    put("link", "http://$host/task?tag=$tag")
                    put("tag", tag)
                })
            }
            "GET /task" -> shared[query["tag"]]?.let { (task, checked) ->
                val items = task.items().map { JsonObject(it + ("isChecked" to JsonPrimitive(it.id() in checked))) }
                exchange.answer(JsonObject(task + ("items" to JsonArray(items))))
            } ?: exchange.notFound()
            "POST /task/mark" -> {
                val request = exchange.body().jsonObject
                shared[request["tag"]?.jsonPrimitive?.content]?.let { (task, checked) ->
                    val itemId = request.getValue("itemId").jsonPrimitive.long
                    if (task.items().any { it.id() == itemId }) checked += itemId
                    exchange.answer(buildJsonObject { put("isChecked", itemId in checked) })
                } ?: exchange.notFound()
            }
            "GET /task/itemsStatus" -> shared[query["tag"]]?.let { (_, checked) ->
                exchange.answer(JsonArray(checked.map { JsonPrimitive(it) }))
            } ?: exchange.notFound()
            else -> exchange.notFound()
        }
    }

    private fun JsonObject.items() = getValue("items").jsonArray.map { it.jsonObject }
    private fun JsonObject.id() = getValue("id").jsonPrimitive.long

    private fun HttpExchange.body() = Json.parseToJsonElement(requestBody.readBytes().decodeToString())

    /** Sends the ServerResult envelope the app decodes. */
    private fun HttpExchange.answer(result: JsonElement, status: Int = 200, error: String = "") {
        val bytes = buildJsonObject {
            put("result", result)
            put("statusCode", status)
            put("error", error)
        }.toString().toByteArray()
        responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.write(bytes)
    }

    private fun HttpExchange.notFound() = answer(JsonNull, 404, "Not found: $requestMethod $requestURI")
}

/** Starts the stub: port (0 = any free), versionCode, versionName, APK path; runs until killed. */
fun main(args: Array<String>) {
    val server = StubServer(args[1].toInt(), args[2], File(args[3])).start(args[0].toInt())
    println(server.baseUrl)
}
