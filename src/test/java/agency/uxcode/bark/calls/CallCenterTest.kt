package agency.uxcode.bark.calls

import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.stub.StubServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * What CallsJobTest can't reach (LiveKit can't load here): an outgoing call the other side takes
 * goes live in the stub's room and is hung up, with a recording media engine in LiveKit's place.
 */
@RunWith(RobolectricTestRunner::class)
class CallCenterTest {
    private val stub = StubServer.start(0)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    private val media = MockCallMediaEngine()
    private val center = CallCenter(media, scope, myUserId = { "u-guard1" })

    @After
    fun stop() {
        scope.cancel()
        stub.close()
    }

    @Test
    fun outgoingCallIsAnsweredTalkedAndHungUp() = runBlocking {
        val (token, chat) = synchronized(stub.state) {
            stub.state.signIn(stub.state.person("u-guard1")!!).getValue("access_token").jsonPrimitive.content to
                stub.state.chats.first { it.kind == "direct" && it.members.keys == setOf("u-owner", "u-guard1") }.id
        }
        ApiClient.baseUrl = stub.url
        ApiClient.setAccessTokenProvider { token }
        center.loadCapabilities()
        // call() polls at once: our own ringing call is not taken for an incoming one
        center.call(chat, CallKind.AUDIO)
        assertTrue(center.stage is CallCenter.Stage.Outgoing)

        val call = synchronized(stub.state) { stub.state.calls.single().also { it.joined += "u-owner"; it.status = "live" } }
        center.tick()
        assertTrue(center.stage is CallCenter.Stage.Live)
        assertEquals("bark-${call.id}", media.joinedRoom)

        center.hangUp()
        assertEquals(CallEnding.FINISHED, (center.stage as CallCenter.Stage.Ended).reason)
        assertEquals(1, media.leaves)
        assertEquals("ended", synchronized(stub.state) { call.status })
    }
}
