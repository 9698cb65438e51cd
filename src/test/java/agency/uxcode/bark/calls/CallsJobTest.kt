package agency.uxcode.bark.calls

import agency.uxcode.bark.Fingers
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.stub.CallRec
import agency.uxcode.bark.stub.StubServer
import android.Manifest
import java.time.Instant
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Calls between Петров and Громов through the stub. No LiveKit media here: a call that goes
 * live ends in the code's own CallProblem (WebRTC's native library can't load under Robolectric).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class CallsJobTest {
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    /** The person allowed the microphone; no call left over from another test. */
    @Before
    fun microphoneAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        synchronized(stub.state) { stub.state.calls.forEach { it.status = "ended" } }
    }

    private fun directChat() = synchronized(stub.state) {
        stub.state.chats.first { it.kind == "direct" && it.members.keys == setOf("u-owner", "u-guard1") }.id
    }

    /** Петров is signed in and Громов rings him. */
    private fun gromovRings(): CallRec {
        fingers.signIn("PETR-9WZD")
        val call = CallRec("call-in-${System.nanoTime()}", directChat(), "audio", "u-owner", Instant.now()).also { it.joined += "u-owner" }
        synchronized(stub.state) { stub.state.calls += call }
        fingers.see("Входящий звонок")
        return call
    }

    private fun until(what: () -> Boolean) = fingers.until("the call's state") { synchronized(stub.state) { what() } }

    @Test
    fun outgoingCallRingsTheOtherSideAndIsCancelled() {
        fingers.signIn("PETR-9WZD")
        fingers.tap("Чаты")
        fingers.tap("Андрей Викторович, чек за журналы отправил.")
        fingers.tap("Позвонить")
        fingers.see("Отменить вызов")
        val call = synchronized(stub.state) { stub.state.calls.single { it.fromUserId == "u-guard1" && it.status != "ended" } }
        assertEquals(directChat(), call.chatId)
        assertEquals("ringing", call.status)
        fingers.tap("Отменить вызов")
        until { call.status == "ended" }
    }

    @Test
    fun incomingCallIsAcceptedAndTheMissingMediaShowsItsProblem() {
        val call = gromovRings()
        fingers.tap("Принять")
        // The stub's pass is good; LiveKit's WebRTC can't load here, which the code tells as its own failure.
        fingers.see("Сбой в приложении. Позвоните ещё раз.")
        fingers.see("Звонок не состоялся", substring = true)
        until { call.status == "ended" }
    }

    @Test
    fun incomingCallIsDeclined() {
        val call = gromovRings()
        fingers.tap("Отклонить")
        until { call.status == "ended" }
        assertTrue("u-guard1" in call.declined)
    }

    @Test
    fun aCallTheCallerEndsWhileRingingIsMissed() {
        val call = gromovRings()
        synchronized(stub.state) { call.status = "ended" }
        fingers.see("Пропущенный звонок", substring = true)
    }

    companion object {
        private lateinit var stub: StubServer

        @BeforeClass @JvmStatic
        fun pointAtStub() {
            stub = StubServer.start(0)
            ApiClient.baseUrl = stub.url
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.close()
    }
}
