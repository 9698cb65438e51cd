/*
 * STAND-IN for the maker's backend, which can't be had: a small working server for the app's
 * ApiClient (http://127.0.0.1:PORT + /api/v1/...) and BarkGateway (ws://127.0.0.1:PORT/api/v1/realtime),
 * on okhttp3 mockwebserver, with in-memory state seeded from seed.json (StubState).
 *
 * Start alone (port 8080):   mvn -q -pl stubs compile exec:java -Dexec.args=8080
 * Start in a test/runner:    val stub = StubServer.start(); ApiClient.baseUrl = stub.url; ...; stub.close()
 *
 * Does: bearer sessions by invite code (401 on a missing, stale or revoked access token, so the app
 * refreshes), the error envelope {code, message, next_action?, fields?}, Idempotency-Key replays
 * (same answer again, with idempotent_replay=true), the websocket frames auth → hello, ping → pong,
 * typing (passed to the chat's other members), chats (on every new message / read) and
 * notifications (on every new notification), and the update manifest + an APK of its own at
 * /updates/android.json and /updates/bark-<versionCode>.apk (not under /api/v1, no bearer).
 * Doesn't: TLS, persistence, FCM (pushes it would send are only recorded in state.pushes), LiveKit
 * media (calls hand out a room/token/url for ws://127.0.0.1:PORT/livekit, where nothing answers).
 * The areas' endpoints are in SessionRoutes, MoneyRoutes, ChatRoutes, ShiftRoutes, HiringCallRoutes.
 */
package agency.uxcode.bark.stub

import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.time.Instant
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Headers
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** One answer: [status], raw [body] bytes and their content type. */
class Reply(val status: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8") {
    companion object {
        fun json(body: Any?, status: Int = 200) = Reply(status, toJson(body).toString().toByteArray())
        val none = Reply(204, ByteArray(0), "")
    }
}

/** One area's endpoints: an answer when the call is theirs, else null. */
interface Area {
    fun route(c: Call): Reply?
}

/** One API request as the area handlers see it: path after /api/v1, query, JSON body, the signed-in user. */
class Call(
    val state: StubState, val stub: StubServer, val method: String, val path: String,
    val query: Map<String, String>, val headers: Headers, val raw: ByteArray,
) {
    var me: Person? = null
    val user: Person get() = me ?: fail(401, "unauthorized", "войдите, чтобы продолжить")
    val body: JsonObject by lazy {
        val text = raw.toString(Charsets.UTF_8)
        if (text.isBlank()) JsonObject(emptyMap())
        else runCatching { state.json.parseToJsonElement(text).jsonObject }
            .getOrElse { fail(400, "bad_payload", "тело запроса не разобралось") }
    }

    /** The first of [names] present in the body, as text (the app and its DTOs don't always agree on a name). */
    fun str(vararg names: String): String? =
        names.firstNotNullOfOrNull { runCatching { (body[it] as? JsonPrimitive)?.contentOrNull }.getOrNull() }
    fun long(vararg names: String): Long? = str(*names)?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }
    fun bool(vararg names: String): Boolean? = str(*names)?.toBooleanStrictOrNull()
    fun strs(vararg names: String): List<String>? = names.firstNotNullOfOrNull { n ->
        runCatching { (body[n] as? kotlinx.serialization.json.JsonArray)?.map { it.jsonPrimitive.content } }.getOrNull()
    }
    fun need(value: String?, field: String, text: String): String =
        value?.takeIf { it.isNotBlank() } ?: fail(422, "validation_error", text, fields = mapOf(field to text))

    /** Matches a pattern like "/chats/STAR/read" (STAR written `*`): null when it doesn't, else the starred segments in order. */
    fun match(m: String, pattern: String): List<String>? {
        if (m != method) return null
        val want = pattern.trim('/').split('/')
        val have = path.trim('/').split('/')
        if (want.size != have.size) return null
        val out = mutableListOf<String>()
        for (i in want.indices) if (want[i] == "*") out += have[i] else if (want[i] != have[i]) return null
        return out
    }
}

class StubServer private constructor(val state: StubState) : AutoCloseable {
    private val server = MockWebServer()
    val port: Int get() = server.port
    /** http://127.0.0.1:PORT: the app's ApiClient.baseUrl (it appends /api/v1). */
    val url: String get() = "http://127.0.0.1:$port"
    /** Where the app's update check (Обновление's manifest address) should point. */
    val updateManifestUrl: String get() = "$url/updates/android.json"
    /** LiveKit address handed out with call passes (nothing serves it). */
    val livekitUrl: String get() = "ws://127.0.0.1:$port/livekit"
    /** The APK this stub offers as the newer release. */
    val apk: ByteArray = makeApk(state.settings.update_version_code, state.settings.update_version_name)

    private val areas = listOf(SessionRoutes, MoneyRoutes, ChatRoutes, ShiftRoutes, HiringCallRoutes)
    private val public = setOf("/auth/invite", "/auth/refresh", "/auth/logout")

    private fun begin(port: Int): StubServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    override fun close() {
        synchronized(state) { state.sockets.keys.toList().forEach { it.close(1001, "stub stopping") } }
        server.shutdown()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        // mockwebserver keeps every request for takeRequest(); nobody reads them here, so drop them.
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = "/" + url.pathSegments.joinToString("/")
        if (path == "/api/v1/realtime") return MockResponse().withWebSocketUpgrade(Socket())
        if (path.startsWith("/updates/")) return updates(path)
        if (!path.startsWith("/api/v1/")) return send(errorReply(StubError(404, "not_found", "нет такого адреса")))
        val call = Call(
            state, this, request.method ?: "GET", path.removePrefix("/api/v1"),
            url.queryParameterNames.associateWith { url.queryParameter(it) ?: "" }, request.headers,
            request.body.readByteArray(),
        )
        val reply = synchronized(state) {
            try {
                handle(call)
            } catch (e: StubError) {
                errorReply(e)
            } catch (e: Exception) {
                e.printStackTrace()
                errorReply(StubError(500, "internal", "заглушка сервера споткнулась: $e"))
            }
        }
        return send(reply)
    }

    private fun handle(c: Call): Reply {
        if (c.path !in public) c.me = authenticate(c.headers["Authorization"])
        val key = c.headers["Idempotency-Key"]?.takeIf { c.method == "POST" }
        val replayKey = "${c.me?.id} ${c.method} ${c.path} $key"
        if (key != null) state.replays[replayKey]?.let { (status, body) ->
            val again = runCatching { state.json.parseToJsonElement(body).jsonObject }.getOrNull()
                ?.let { JsonObject(it + ("idempotent_replay" to JsonPrimitive(true))).toString() } ?: body
            return Reply(status, again.toByteArray())
        }
        val reply = areas.firstNotNullOfOrNull { it.route(c) } ?: fail(404, "not_found", "нет такого адреса: ${c.method} ${c.path}")
        if (key != null && reply.status in 200..299) state.replays[replayKey] = reply.status to reply.body.toString(Charsets.UTF_8)
        return reply
    }

    private fun authenticate(header: String?): Person {
        val token = header?.removePrefix("Bearer ")?.trim()
        val session = token?.let { state.sessions[it] }
        val p = state.person(session?.userId)
        if (session == null || p == null || !p.is_active || session.expiresAt.isBefore(Instant.now())) {
            fail(401, "unauthorized", "сессия истекла", "войдите снова")
        }
        return p
    }

    private fun errorReply(e: StubError) = Reply.json(
        j("code" to e.code, "message" to (e.message ?: e.code), "next_action" to e.nextAction, "fields" to e.fields), e.status,
    )

    private fun send(r: Reply): MockResponse {
        val out = MockResponse().setResponseCode(r.status).setBody(Buffer().write(r.body))
        if (r.type.isNotEmpty()) out.setHeader("Content-Type", r.type)
        return out
    }

    private fun updates(path: String): MockResponse {
        val s = state.settings
        val apkName = "bark-${s.update_version_code}.apk"
        return when (path) {
            "/updates/android.json" -> send(Reply.json(j(
                "versionCode" to s.update_version_code, "versionName" to s.update_version_name, "url" to apkName,
                "size" to apk.size, "sha256" to sha256(apk), "notes" to s.update_notes,
            )))
            "/updates/$apkName" -> send(Reply(200, apk, "application/vnd.android.package-archive"))
            else -> send(errorReply(StubError(404, "not_found", "нет такого выпуска")))
        }
    }

    /** The websocket: first frame must be auth, else (or on a bad token) close 4401. */
    private inner class Socket : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(state) { state.sockets[webSocket] = null }
        }

        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(state) {
            val frame = runCatching { state.json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return@synchronized
            val type = frame["type"]?.jsonPrimitive?.contentOrNull
            val userId = state.sockets[webSocket]
            when {
                type == "auth" -> {
                    val token = frame["token"]?.jsonPrimitive?.contentOrNull
                    val session = token?.let { state.sessions[it] }
                    val p = state.person(session?.userId)
                    if (session == null || p == null || !p.is_active || session.expiresAt.isBefore(Instant.now())) {
                        state.sockets.remove(webSocket)
                        webSocket.close(4401, "unauthorized")
                    } else {
                        state.sockets[webSocket] = p.id
                        webSocket.send(j("type" to "hello", "high_water" to state.highWater(p.id)).toString())
                    }
                }
                userId == null -> { state.sockets.remove(webSocket); webSocket.close(4401, "auth first") }
                type == "ping" -> webSocket.send(j("type" to "pong").toString())
                type == "typing" -> {
                    val chatId = frame["chat_id"]?.jsonPrimitive?.contentOrNull
                    val chat = state.chats.firstOrNull { it.id == chatId && userId in it.members }
                    val who = state.person(userId)?.display_name
                    chat?.members?.keys?.filter { it != userId }?.forEach {
                        state.sendTo(it, j("type" to "typing", "chat_id" to chat.id, "who" to who))
                    }
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            synchronized(state) { state.sockets.remove(webSocket) }
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            synchronized(state) { state.sockets.remove(webSocket) }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            synchronized(state) { state.sockets.remove(webSocket) }
        }
    }

    companion object {
        /** The bundled seed (src/main/resources/seed.json). */
        fun defaultSeed(): String = StubServer::class.java.getResource("/seed.json")!!.readText()

        /** Starts a stub on 127.0.0.1:[port] (0 = any free port), state fresh from [seed]. */
        fun start(port: Int = 0, seed: String = defaultSeed()): StubServer = StubServer(StubState(seed)).begin(port)

        /** A small zip standing for the APK (the package installer is a stand-in too). */
        private fun makeApk(code: Int, name: String): ByteArray {
            val out = ByteArrayOutputStream()
            ZipOutputStream(out).use { zip ->
                for ((entry, text) in listOf(
                    "AndroidManifest.xml" to "<manifest package=\"agency.uxcode.bark\" versionCode=\"$code\" versionName=\"$name\"/>",
                    "assets/stub-release.txt" to "Bark $name ($code): update served by the stub backend\n",
                )) {
                    zip.putNextEntry(ZipEntry(entry).apply { time = 0L })
                    zip.write(text.toByteArray())
                    zip.closeEntry()
                }
            }
            return out.toByteArray()
        }
    }
}

/** mvn -q -pl stubs compile exec:java -Dexec.args=8080 — serves until stopped (Ctrl+C). */
fun main(args: Array<String>) {
    val stub = StubServer.start(args.firstOrNull()?.toInt() ?: 8080)
    Runtime.getRuntime().addShutdownHook(Thread { stub.close() })
    println("Bark stub backend: ${stub.url}/api/v1  websocket ws://127.0.0.1:${stub.port}/api/v1/realtime  updates ${stub.updateManifestUrl}")
    synchronized(stub.state) {
        stub.state.people.filter { it.invite_code != null }.forEach {
            println("  invite ${it.invite_code}  ${it.display_name} (${it.roles.joinToString()})")
        }
    }
    Thread.currentThread().join()
}
