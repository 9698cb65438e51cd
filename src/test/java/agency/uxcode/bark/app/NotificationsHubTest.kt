package agency.uxcode.bark.app

import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.net.AppNotification
import agency.uxcode.bark.net.BarkGateway
import agency.uxcode.bark.net.NotificationFeed
import agency.uxcode.bark.net.OkHttpGatewaySocketFactory
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Under Robolectric, like the other tests: coroutines started outside its sandbox would
// initialise android.os.Build for the whole run.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NotificationsHubTest {

    private val server = Feed()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @After
    fun down() {
        scope.cancel()
        server.close()
    }

    @Test
    fun gatewayFramesBringTheFeedAndOnlyNewOnesAreAnnounced() {
        server.items += AppNotification("a", 1, title = "Чек принят")
        ApiClient.baseUrl = "http://127.0.0.1:${server.port}"
        ApiClient.setAccessTokenProvider { "t" }
        val gateway = BarkGateway(scope, OkHttpGatewaySocketFactory(), accessToken = { "t" })
        val hub = NotificationsHub(scope, gateway)
        val arrived = CopyOnWriteArrayList<AppNotification>()
        hub.setOnArrived { arrived += it }

        hub.wakeUp()
        // hello carries high water 1: the first page is loaded, and nothing old is announced.
        waitFor { hub.items.size == 1 && hub.isLive }
        assertTrue(arrived.isEmpty())

        server.items += AppNotification("b", 2, title = "Перевод")
        server.send("""{"type":"notifications","high_water":2}""")
        waitFor { arrived.size == 1 }
        assertEquals("b", arrived.single().id)
        assertEquals(listOf(2, 1), hub.items.map { it.seq })
        assertEquals(2, hub.unread)
        // The catch-up asks only for what is newer than the feed already held (the first load may race the hello).
        assertEquals(listOf(null, "1"), server.since.toList().distinct())

        hub.stop()
        assertFalse(gateway.isConnected)
        assertTrue(hub.items.isEmpty())
    }

    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < until) { "не дождались" }
            Thread.sleep(20)
        }
    }

    /** Serves GET /api/v1/notifications and the realtime websocket, which greets with hello. */
    private class Feed : AutoCloseable {
        val items = CopyOnWriteArrayList<AppNotification>()
        val since = CopyOnWriteArrayList<String?>()
        private val socket = ServerSocket(0)
        val port = socket.localPort
        @Volatile private var ws: OutputStream? = null

        init {
            thread(isDaemon = true) {
                while (!socket.isClosed) {
                    val c = runCatching { socket.accept() }.getOrNull() ?: break
                    thread(isDaemon = true) { runCatching { serve(c) } }
                }
            }
        }

        private fun serve(c: Socket) {
            val input = c.getInputStream()
            val head = generateSequence { readLine(input).takeIf { it.isNotEmpty() } }.toList()
            val path = head.first().split(' ')[1]
            val key = head.firstOrNull { it.startsWith("Sec-WebSocket-Key:", ignoreCase = true) }
            val out = c.getOutputStream()
            if (key != null) {
                val accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key.substringAfter(':').trim() + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
                out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
                ws = out
                send("""{"type":"hello","high_water":${items.maxOf { it.seq }}}""")
                while (input.read() >= 0) Unit
                return
            }
            val after = Regex("since_seq=(\\d+)").find(path)?.groupValues?.get(1)
            since += after
            val page = items.filter { it.seq > (after?.toInt() ?: 0) }.sortedByDescending { it.seq }
            val body = ApiClient.json.encodeToString(NotificationFeed.serializer(),
                NotificationFeed(page, unread = items.size, high_water = items.maxOf { it.seq })).toByteArray()
            out.write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n".toByteArray())
            out.write(body)
            out.flush()
            c.close()
        }

        fun send(text: String) {
            val data = text.toByteArray()
            val out = ws ?: error("no websocket")
            synchronized(out) {
                out.write(0x81)
                if (data.size < 126) out.write(data.size) else { out.write(126); out.write(data.size shr 8); out.write(data.size and 0xff) }
                out.write(data)
                out.flush()
            }
        }

        private fun readLine(input: java.io.InputStream): String {
            val line = StringBuilder()
            while (true) {
                val b = input.read()
                if (b < 0 || b == '\n'.code) return line.toString().trimEnd('\r')
                line.append(b.toChar())
            }
        }

        override fun close() = socket.close()
    }
}
