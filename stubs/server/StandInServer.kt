// Stand-in for the app's servers, https://api.example (card image upload, device ping, inbox
// messages) and https://apps-catalog.example (the other-apps catalog): one small HTTPS server on
// port 443 of this machine (127.0.0.1, or the address the setting server.address gives) that
// stores what it is sent and answers from what it holds. The build makes its certificate
// (target/server.p12), a truststore with it and a hosts file mapping both names here.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandInServer {

    /** Card images by id: created empty by `/zipcard/`, filled by the upload. */
    val images = ConcurrentHashMap<String, ByteArray>()

    /** The bodies of the device pings received, in order. */
    val pings = CopyOnWriteArrayList<String>()

    /** Each request seen, as "METHOD host path". */
    val requests = CopyOnWriteArrayList<String>()

    private val nextId = AtomicInteger(1)
    private var server: HttpsServer? = null

    @JvmStatic
    fun start() {
        if (server != null) return
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("server.keystore", "target/server.p12")).use { keys.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keys, password)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keyManagers.keyManagers, null, null)
        server = HttpsServer.create(InetSocketAddress(System.getProperty("server.address", "127.0.0.1"), 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
            start()
        }
    }

    @JvmStatic
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        val body = exchange.requestBody.readBytes()
        requests.add("$method $host $path")
        when {
            host == "apps-catalog.example" && path == "/apps/android/" ->
                reply(exchange, 200, File(dataDir(), "catalog.json").readBytes())
            host == "apps-catalog.example" && File(dataDir(), path).isFile && path.startsWith("/icons/") ->
                reply(exchange, 200, File(dataDir(), path).readBytes(), "image/png")
            host != "api.example" -> reply(exchange, 404, "{}")
            method == "POST" && path == "/zipcard/" -> {
                val id = nextId.getAndIncrement().toString()
                images[id] = ByteArray(0)
                reply(exchange, 200, "{\"result\":\"ok\",\"url\":\"https://api.example/cards/$id.jpg\"," +
                        "\"upload_url\":\"https://api.example/upload/$id\"}")
            }
            (method == "POST" || method == "PUT") && path.startsWith("/upload/") -> {
                val id = path.removePrefix("/upload/")
                if (images.replace(id, body) == null) reply(exchange, 404, "{}") else reply(exchange, 200, "{\"result\":\"ok\"}")
            }
            method == "GET" && path.startsWith("/cards/") -> {
                val image = images[path.removePrefix("/cards/").removeSuffix(".jpg")]
                if (image == null || image.isEmpty()) reply(exchange, 404, "{}")
                else reply(exchange, 200, image, "image/jpeg")
            }
            method == "POST" && path == "/ping" -> {
                pings.add(String(body))
                reply(exchange, 200, "{\"result\":\"ok\"}")
            }
            path == "/messages" -> reply(exchange, 200, File(dataDir(), "messages.json").readBytes())
            else -> reply(exchange, 404, "{}")
        }
    }

    private fun dataDir() = File(System.getProperty("server.data", "stubs/server"))

    private fun reply(exchange: HttpExchange, code: Int, text: String) = reply(exchange, code, text.toByteArray())

    private fun reply(exchange: HttpExchange, code: Int, data: ByteArray, type: String = "application/json") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (data.isEmpty()) -1 else data.size.toLong())
        exchange.responseBody.write(data)
    }
}
