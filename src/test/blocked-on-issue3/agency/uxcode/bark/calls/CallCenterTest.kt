package agency.uxcode.bark.calls

import agency.uxcode.bark.net.ApiClient
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CallCenterTest {

    /** The calls backend for one test: [active] is what `GET /calls/active` answers. */
    private var active = "[]"
    private val asked = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/v1/calls") { ex ->
            val call = "${ex.requestMethod} ${ex.requestURI.path.removePrefix("/api/v1")}"
            synchronized(asked) { asked += call }
            val (status, body) = when {
                call == "GET /calls/capabilities" -> 200 to """{"audio":true,"video":false,"max_participants":4}"""
                call == "POST /calls" -> 200 to """{"id":"k1","chat_id":"c1","kind":"audio","status":"ringing","from_user_id":"me"}"""
                call == "GET /calls/active" -> 200 to active
                call.endsWith("/accept") -> 200 to """{"room":"r2","token":"t2","url":"wss://media"}"""
                call.startsWith("GET /calls/") -> 200 to """{"id":"k2","chat_id":"c2","kind":"audio","status":"ringing"}"""
                else -> 204 to ""
            }
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    private val media = MockCallMediaEngine()
    private val center = CallCenter(media, scope, myUserId = { "me" })

    @Before
    fun pointAtServer() {
        ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() {
        scope.cancel()
        server.stop(0)
    }

    @Test
    fun outgoingCallIsAnsweredTalkedAndHungUp() = runBlocking {
        center.loadCapabilities()
        active = """[{"id":"k1","chat_id":"c1","kind":"audio","status":"ringing","from_user_id":"me"}]"""
        // call() polls at once: our own ringing call is not taken for an incoming one
        center.call("c1", CallKind.AUDIO)
        assertTrue(center.stage is CallCenter.Stage.Outgoing)

        active = """[{"id":"k1","chat_id":"c1","kind":"audio","status":"live","room":"r1","token":"t1","url":"wss://media"}]"""
        center.tick()
        assertTrue(center.stage is CallCenter.Stage.Live)
        assertEquals("r1", media.joinedRoom)

        center.hangUp()
        assertEquals(CallEnding.FINISHED, (center.stage as CallCenter.Stage.Ended).reason)
        assertEquals(1, media.leaves)
        assertTrue("POST /calls/k1/end" in asked)
    }

    @Test
    fun incomingCallDeclinedStaysClosedAndRefusedMediaEndsAsFailed() = runBlocking {
        active = """[{"id":"k2","chat_id":"c2","kind":"audio","status":"ringing","from_user_id":"u2","from_name":"Аня"}]"""
        center.tick()
        assertEquals("Аня", center.displayName)
        center.decline()
        center.tick()
        assertTrue(center.stage is CallCenter.Stage.Idle)
        assertTrue("POST /calls/k2/decline" in asked)

        // a fresh centre sees it again; the room refuses the pass, the call still rings on the server
        val second = CallCenter(media, scope, myUserId = { "me" })
        second.tick()
        media.refuses = true
        second.accept()
        assertEquals(CallEnding.FAILED, (second.stage as CallCenter.Stage.Ended).reason)
        assertNotNull(second.problem)
        assertTrue("POST /calls/k2/end" in asked)
    }
}
