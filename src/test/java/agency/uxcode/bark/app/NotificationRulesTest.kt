/*
 * Tests NotificationAccess and PendingOpen with clocks the test controls. NotificationAccess reads
 * readiness, configuration and time through lambdas whose variables change between refresh calls,
 * and it keeps its markers in a map-backed MetaMemory. PendingOpen is a shared object whose clock
 * is swapped for the test and set back to System::currentTimeMillis at the end.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.app.NotificationAccess.Prompt
import agency.uxcode.bark.app.SystemNotifier.Readiness
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NotificationRulesTest {

    /**
     * Keeps the markers in a plain map, so nothing remembered carries past this test.
     */
    private class Memory : MetaMemory {
        val map = mutableMapOf<String, String>()
        override suspend fun get(key: String) = map[key]
        override suspend fun put(key: String, value: String) { map[key] = value }
    }

    @Test
    fun aHardDenialLeadsToSettingsAndBatteryAdviceWaitsForAWorkingPhone() = runBlocking {
        var now = 1_000L
        var readiness = Readiness.PERMISSION_MISSING
        var configured = false
        // readiness, configured and now are captured variables, so changing them between refresh
        // calls changes what access sees on its next refresh.
        val access = NotificationAccess(Memory(), { readiness }, { configured }, sdk = 35, manufacturer = { "Xiaomi" }, now = { now })
        // Without Firebase there is nothing to ask for.
        access.refresh(inCall = false)
        assertNull(access.prompt)
        configured = true
        // Even when configured, no prompt shows during a call.
        access.refresh(inCall = true)
        assertNull(access.prompt)
        access.refresh(inCall = false)
        assertEquals(Prompt.ASK, access.prompt)
        // The system will not ask again after the first answer: straight to settings, and it stays so.
        access.systemAnswered(granted = false, canAskAgain = false)
        assertEquals(Prompt.SETTINGS, access.prompt)
        access.refresh(inCall = false)
        assertEquals(Prompt.SETTINGS, access.prompt)
        // "Later" hides it for three days.
        access.later()
        // later() was called at now = 1000; at 1000 + ТРИ_ДНЯ_МС - 1 the prompt is still hidden,
        // and one millisecond later it is back, so the hiding ends exactly ТРИ_ДНЯ_МС after
        // later().
        now += NotificationAccess.ТРИ_ДНЯ_МС - 1
        access.refresh(inCall = false)
        assertNull(access.prompt)
        now += 1
        access.refresh(inCall = false)
        assertEquals(Prompt.SETTINGS, access.prompt)
        // Allowed in settings: a sleepy vendor gets the battery advice once.
        readiness = Readiness.READY
        access.refresh(inCall = false)
        assertEquals(Prompt.BATTERY, access.prompt)
        access.batteryDone()
        access.refresh(inCall = false)
        assertNull(access.prompt)
    }

    @Test
    fun pendingFocusIsTakenOnceFreshAndAnOngoingCallDropsOnlyTheCall() = runBlocking {
        var now = 0L
        PendingOpen.сейчас = { now }
        PendingOpen.openCall("call-1")
        // A call target is null while a call is in progress, and null again right after, so the
        // pending call was dropped rather than kept for later.
        assertNull(PendingOpen.target(идётЗвонок = true, поверхПросьба = false) { "ch-x" })
        assertNull(PendingOpen.target(идётЗвонок = false, поверхПросьба = false) { "ch-x" })
        PendingOpen.openChat("ch-1")
        // A request shown on top gives null without using up the pending chat: the next call
        // returns ch-1, and the one after that returns null.
        assertNull(PendingOpen.target(идётЗвонок = false, поверхПросьба = true) { null })
        assertEquals("ch-1", PendingOpen.target(идётЗвонок = false, поверхПросьба = false) { null })
        assertNull(PendingOpen.target(идётЗвонок = false, поверхПросьба = false) { null })
        PendingOpen.openCall("call-2")
        // ch-1 was already taken; call-2 is now one millisecond past СРОК_МС, so it is too old and
        // the answer is null.
        now += PendingOpen.СРОК_МС + 1
        assertNull(PendingOpen.target(идётЗвонок = false, поверхПросьба = false) { "ch-stale" })
        // The real clock is put back because PendingOpen is shared with other tests.
        PendingOpen.сейчас = System::currentTimeMillis
    }
}
