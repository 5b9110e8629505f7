// Stands in for the app's single API origin (BuildConfig.PROXY_BASE_URL): one in-process HTTP
// server on 127.0.0.1 carrying the licence, content, Xtream and update stand-ins on one port.
package com.talrabex.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

data class RecordedRequest(val method: String, val path: String, val body: String)

/** One request as the stand-ins see it: path decoded and without the query. */
class Call(val method: String, val path: String, val query: Map<String, String>, val body: String) {
    /** The JSON body as an object, or null when there is none. */
    fun json(): JsonObject? = runCatching { JsonParser.parseString(body) as? JsonObject }.getOrNull()
    fun field(name: String): String? = runCatching { json()?.get(name)?.takeUnless { it.isJsonNull }?.asString }.getOrNull()
}

class Reply(val status: Int, val type: String, val bytes: ByteArray) {
    companion object {
        private val gson = GsonBuilder().disableHtmlEscaping().create()
        fun json(value: Any, status: Int = 200) =
            Reply(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray())
        fun text(status: Int, text: String, type: String = "text/plain; charset=utf-8") =
            Reply(status, type, text.toByteArray())
    }
}

fun interface StandIn { fun answer(call: Call): Reply? }

class StandInServer(port: Int, catalogue: File = File("stubs/catalogue.json")) : Closeable {
    val catalogue: Catalogue = Catalogue.load(catalogue)
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val pool: ExecutorService = Executors.newCachedThreadPool()
    private val log = CopyOnWriteArrayList<RecordedRequest>()
    private val roles = listOf(LicenceStandIn(), UpdateStandIn(this), ContentStandIn(this), XtreamStandIn(this))

    /** The port actually bound (useful when 0 was asked for). */
    val port: Int get() = http.address.port
    val origin: String get() = "http://127.0.0.1:$port/"
    val requests: List<RecordedRequest> get() = log.toList()
    @Volatile var failingPaths: Set<String> = emptySet()
    @Volatile var latestVersionCode: Int = this.catalogue.update.latest

    fun clearRequests() = log.clear()

    fun start(): StandInServer {
        http.executor = pool
        http.createContext("/") { ex ->
            ex.use {
                val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                log += RecordedRequest(ex.requestMethod, ex.requestURI.toString(), body)
                val call = Call(ex.requestMethod, ex.requestURI.path, query(ex.requestURI.rawQuery), body)
                val reply = try {
                    if (failingPaths.any { call.path.startsWith(it) }) Reply.text(500, "Internal Server Error")
                    else roles.firstNotNullOfOrNull { it.answer(call) } ?: Reply.text(404, "Not Found")
                } catch (e: Exception) {
                    Reply.text(500, "Stand-in error: $e")
                }
                ex.responseHeaders.add("Content-Type", reply.type)
                val noBody = ex.requestMethod == "HEAD" || reply.bytes.isEmpty()
                ex.sendResponseHeaders(reply.status, if (noBody) -1 else reply.bytes.size.toLong())
                if (!noBody) ex.responseBody.write(reply.bytes)
            }
        }
        http.start()
        return this
    }

    override fun close() {
        http.stop(0)
        pool.shutdownNow()
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2).map { s -> URLDecoder.decode(s, "UTF-8") }
            k to v
        }
}

/** Manual start: `java ... com.talrabex.stubs.StandInServerKt [port] [catalogue.json]`. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 18080
    val server = StandInServer(port, File(args.getOrNull(1) ?: "stubs/catalogue.json")).start()
    println("Stand-in server on ${server.origin} (Ctrl-C to stop)")
}
