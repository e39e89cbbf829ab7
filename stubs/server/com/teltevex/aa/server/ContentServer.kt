// Stand-in for the app's content server: serves the files in stubs/server/data on 127.0.0.1:80 for the tests.
package com.teltevex.aa.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

object ContentServer {
    private const val PAGE_SIZE = 3
    private const val JSON = "application/json"
    private const val OK = """{"status":true}"""
    private val dataDir = File("stubs/server/data")
    private val mediaTypes =
        mapOf("png" to "image/png", "jpg" to "image/jpeg", "gif" to "image/gif", "mp4" to "video/mp4")
    private val gson = Gson()
    private val lock = Any()

    private class Wallpaper(
        val id: Int, val image: String, val premium: Int, val type: String, val tags: String, var downloads: Int,
    )

    private var server: HttpServer? = null
    private var wallpapers = listOf<Wallpaper>()
    private var settings = ""
    private val showCounts = HashMap<Int, Int>()
    private val log = ArrayList<String>()

    /** Every request received since [reset], in order, as path+query with repeated slashes collapsed. */
    val requests: List<String> get() = synchronized(lock) { log.toList() }

    /** JSON answered by /api/admob; [reset] loads it from data/admob.json. */
    @Volatile var admob = ""

    /** Requests, as [requests] logs them, answered with a server error; [reset] empties it. */
    @Volatile var failing = setOf<String>()

    /** Binds 127.0.0.1:80 on the first call in this JVM, then resets the data. */
    fun start() {
        synchronized(lock) {
            if (server == null) {
                server = HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0).apply {
                    createContext("/") { handle(it) }
                    executor = Executors.newCachedThreadPool()
                    start()
                }
            }
            reset()
        }
    }

    /** Reloads the data files and clears the counters and the request log. */
    fun reset() {
        synchronized(lock) {
            val json = File(dataDir, "wallpapers.json").readText()
            wallpapers = gson.fromJson(json, Array<Wallpaper>::class.java).toList()
            settings = File(dataDir, "settings.json").readText().trim()
            admob = File(dataDir, "admob.json").readText().trim()
            failing = emptySet()
            showCounts.clear()
            log.clear()
        }
    }

    fun shows(id: Int): Int = synchronized(lock) { showCounts[id] ?: 0 }

    fun downloads(id: Int): Int = synchronized(lock) { wallpapers.first { it.id == id }.downloads }

    private fun handle(ex: HttpExchange) {
        try {
            // The original text, since a path such as "//api/admob" parses as an authority.
            val uri = ex.requestURI.toString()
            val path = uri.substringBefore('?').replace(Regex("/+"), "/")
            val query = uri.substringAfter('?', "")
            val request = if (query.isEmpty()) path else "$path?$query"
            synchronized(lock) { log += request }
            val page = query.split('&').firstOrNull { it.startsWith("page=") }
                ?.substringAfter('=')?.toIntOrNull()?.takeIf { it > 0 } ?: 1
            val parent = path.substringBeforeLast('/')
            val last = path.substringAfterLast('/')
            when {
                request in failing -> send(ex, 500, "text/plain", "server error")
                path == "/api/admob" -> send(ex, 200, JSON, admob)
                path == "/api/settings" -> send(ex, 200, JSON, synchronized(lock) { settings })
                path == "/api/wallpaper" -> sendPage(ex, page) { it.sortedByDescending(Wallpaper::id) }
                path == "/api/wallpaper/download" -> sendPage(ex, page) { list ->
                    list.sortedWith(compareByDescending(Wallpaper::downloads).thenByDescending(Wallpaper::id))
                }
                parent == "/api/wallpaper/hashtag" -> {
                    val tag = URLDecoder.decode(last, Charsets.UTF_8).trim()
                    sendPage(ex, page) { list ->
                        list.filter { w -> w.tags.split(',').any { it.trim().equals(tag, ignoreCase = true) } }
                            .sortedByDescending(Wallpaper::id)
                    }
                }
                parent == "/api/add/show/wallpaper" -> count(ex, last) { showCounts.merge(it.id, 1, Int::plus) }
                parent == "/api/add/download/wallpaper" -> count(ex, last) { it.downloads++ }
                parent == "/media" -> {
                    val file = File(dataDir, "media/$last")
                    if (last.isEmpty() || !file.isFile) notFound(ex)
                    else send(ex, 200, mediaTypes[file.extension] ?: "application/octet-stream", file.readBytes())
                }
                else -> notFound(ex)
            }
        } finally {
            ex.close()
        }
    }

    private fun sendPage(ex: HttpExchange, page: Int, select: (List<Wallpaper>) -> List<Wallpaper>) {
        val json = synchronized(lock) {
            val pages = select(wallpapers).chunked(PAGE_SIZE)
            gson.toJson(mapOf("data" to pages.getOrElse(page - 1) { emptyList() }, "last_page" to maxOf(1, pages.size)))
        }
        send(ex, 200, JSON, json)
    }

    private fun count(ex: HttpExchange, id: String, action: (Wallpaper) -> Unit) {
        val found = synchronized(lock) { wallpapers.find { it.id == id.toIntOrNull() }?.also(action) }
        if (found == null) notFound(ex) else send(ex, 200, JSON, OK)
    }

    private fun notFound(ex: HttpExchange) = send(ex, 404, "text/plain", "not found")

    private fun send(ex: HttpExchange, code: Int, type: String, body: String) = send(ex, code, type, body.toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.write(body)
    }
}
