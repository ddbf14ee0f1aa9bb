/*
 * Stand-in for the band's web site https://band-site.example/, which no machine here reaches.
 * It runs on 127.0.0.1 inside the test or start JVM and serves, from stubs/data:
 *   /?audioigniter_playlist_id=22179  the playlist (playlist.json: 185 {title, audio, cover})
 *   /covers/N.png                     album N's cover (a plain solid-colour placeholder)
 *   /audio/N.wav                      track N's audio (one short tone for every track, sent at
 *                                     the rate it plays)
 *   /api/news, /api/concerts          news.json and concerts.json
 *   POST /contact                     the contact form: a post with an empty field or an email
 *                                     without '@' is refused (400); each accepted message is
 *                                     appended, one JSON object a line, to messagesFile.
 * start() points https://band-site.example/ at it for this JVM: an https URL handler sends that
 * host to 127.0.0.1 (HttpURLConnection, so the app's loaders and ExoPlayer), and routeImages()
 * gives Coil an OkHttp client that does the same for the cover images. The URLs in the app stay.
 */
package fr.norrinor.androidauto.stubs

import android.content.Context
import coil.Coil
import coil.ImageLoader
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLStreamHandler
import java.util.concurrent.Executors

/**
 * Requests reach one loopback HttpServer, which start() creates the first time it is called in a
 * JVM; later calls, including every read of port, return the port kept in the system property.
 * Each exchange goes through handle(), which picks a reply from the method, path and raw query,
 * and the exchange is always closed afterwards, even when the handler throws. Accepted contact
 * posts are appended under the object's lock, so messages() reads whole lines only.
 * URL.setURLStreamHandlerFactory may be installed only once per JVM, and the property guard keeps
 * it from being called again.
 */
object BandSiteStub {
    const val HOST = "band-site.example"

    // The port lives in a system property: Robolectric loads this class once per sandbox, but
    // the server and the URL handler are one per JVM.
    private const val PORT_PROPERTY = "bandsite.stub.port"
    private val dataDir = File("stubs/data")
    val messagesFile = File("target/band-site-stub/messages.jsonl")

    val port: Int get() = start()

    /** Starts the stand-in once per JVM and returns its port. */
    @Synchronized
    fun start(): Int {
        System.getProperty(PORT_PROPERTY)?.let { return it.toInt() }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.executor = Executors.newCachedThreadPool { task -> Thread(task).apply { isDaemon = true } }
        server.start()
        System.setProperty(PORT_PROPERTY, server.address.port.toString())
        URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") BandSiteUrlHandler else null }
        return server.address.port
    }

    /** Coil's images go through OkHttp, not URL handlers: route the band site there too. */
    fun routeImages(context: Context) {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            val url = if (request.url.host == HOST) {
                request.url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()
            } else {
                request.url
            }
            chain.proceed(request.newBuilder().url(url).build())
        }.build()
        Coil.setImageLoader(ImageLoader.Builder(context).okHttpClient(client).build())
    }

    /** The contact messages the site accepted, oldest first. */
    fun messages(): List<JSONObject> =
        if (messagesFile.exists()) messagesFile.readLines().map { JSONObject(it) } else emptyList()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty()
        when {
            exchange.requestMethod == "POST" && path == "/contact" -> contact(exchange)
            path == "/" && query == "audioigniter_playlist_id=22179" ->
                send(exchange, 200, "application/json", File(dataDir, "playlist.json").readBytes())
            path == "/api/news" -> send(exchange, 200, "application/json", File(dataDir, "news.json").readBytes())
            path == "/api/concerts" ->
                send(exchange, 200, "application/json", File(dataDir, "concerts.json").readBytes())
            path.matches(Regex("/covers/\\d+\\.png")) && File(dataDir, path).isFile ->
                send(exchange, 200, "image/png", File(dataDir, path).readBytes())
            path.matches(Regex("/audio/\\d+\\.wav")) -> stream(exchange, File(dataDir, "audio/track.wav").readBytes())
            else -> send(exchange, 404, "text/plain", "Not found".toByteArray())
        }
    }

    private fun contact(exchange: HttpExchange) {
        val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&")
            .filter { it.contains("=") }
            .associate { pair ->
                val (key, value) = pair.split("=", limit = 2)
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
        val fields = listOf("name", "email", "subject", "message")
        val error = when {
            fields.any { form[it].isNullOrBlank() } -> "Tous les champs sont obligatoires."
            !form.getValue("email").contains("@") -> "Adresse email invalide."
            else -> null
        }
        if (error != null) {
            send(exchange, 400, "application/json", JSONObject().put("success", false).put("message", error))
            return
        }
        synchronized(this) {
            messagesFile.parentFile.mkdirs()
            messagesFile.appendText(JSONObject(fields.associateWith { form.getValue(it) }).toString() + "\n")
        }
        send(exchange, 200, "application/json", JSONObject().put("success", true))
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: Any) {
        val bytes = if (body is ByteArray) body else body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /**
     * Sends the audio at the rate it plays (8 kHz, 8-bit mono: 8000 bytes a second). The host's
     * audio output here plays as fast as it is fed, so a track lasts its length only this way.
     */
    private fun stream(exchange: HttpExchange, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "audio/wav")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        try {
            for (offset in bytes.indices step 800) {
                exchange.responseBody.write(bytes, offset, minOf(800, bytes.size - offset))
                exchange.responseBody.flush()
                Thread.sleep(100)
            }
        } catch (e: IOException) {
            // The player closed the connection (released, or moved to another track).
        }
    }

    private object BandSiteUrlHandler : URLStreamHandler() {
        override fun openConnection(url: URL): URLConnection {
            // Nothing else is reachable from here either; say so rather than hang.
            if (url.host != HOST) throw IOException("${url.host} is not reachable here")
            val port = System.getProperty(PORT_PROPERTY).toInt()
            return URL("http", "127.0.0.1", port, url.file).openConnection()
        }
    }
}
