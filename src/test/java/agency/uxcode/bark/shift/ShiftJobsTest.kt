/*
 * Drives the shift tab through Fingers against a StubServer shared by the class, with the phone's
 * position, permission and NFC set through Robolectric shadows. Each test starts with no shifts on
 * the server and no queued jobs. It signs a guard in at a chosen place, acts on the screen, then
 * polls the server's records until the action has arrived. until sends a fresh GPS fix after each
 * failed check, so a location request made at any point during the wait gets an answer. tagSaying
 * builds an NDEF tag backed by a reflection proxy, so the app's reader can read a text record from
 * it.
 */
package agency.uxcode.bark.shift

import agency.uxcode.bark.BarkApp
import agency.uxcode.bark.Fingers
import agency.uxcode.bark.data.BarkDatabase
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.offline
import agency.uxcode.bark.online
import agency.uxcode.bark.stub.ShiftRec
import agency.uxcode.bark.stub.StubServer
import agency.uxcode.bark.stub.nowIso
import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.nfc.INfcTag
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.os.Bundle
import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onParent
import androidx.test.core.app.ApplicationProvider
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The shift tab, check in, check out, confirm presence, patrol, the presence summary — against the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ShiftJobsTest {
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    /**
     * A getter, so each use fetches the application of the test that is running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The last position given to standAt, which fix sends again.
     */
    private var where = 0.0 to 0.0

    /** No shifts in the stub, no marks left on the phone (the database outlives a test). */
    @Before
    fun noShifts() {
        // The StubServer lives for the whole class, so shifts left by one test would otherwise
        // appear in the next.
        synchronized(stub.state) { stub.state.shifts.clear() }
        // Clears queued jobs, so a check-in queued in one test is never sent during another.
        runBlocking { BarkDatabase.get(app).money().wipeJobs() }
    }

    /** The phone stands at [lat], [lon]: location allowed, GPS on, a fresh fix (Robolectric's location shadow). */
    private fun standAt(lat: Double, lon: Double) {
        where = lat to lon
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        fix()
    }

    /** A fresh GPS fix: ShiftLocation's one-shot request takes it as current, or gets it if already waiting. */
    private fun fix() {
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        // GPS is on and the network provider is off, so the only location the app can get is the
        // simulated GPS one.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = where.first; longitude = where.second; accuracy = 10f
            // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix
            // is fresh on either clock.
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** Lets the app run, the phone reporting its place, until [what] holds (30 s at most). */
    private fun until(what: () -> Boolean) {
        fingers.until("the job's end") { what().also { if (!it) fix() } }
    }

    private fun shift(employeeId: String) = synchronized(stub.state) { stub.state.shifts.firstOrNull { it.employeeId == employeeId } }

    /** Петров is already on duty at ТЦ «Орион», КПП-1. */
    private fun onDuty(): ShiftRec = synchronized(stub.state) {
        ShiftRec(stub.state.newId("sh"), "e-guard1", "s-orion", "post-orion-1", nowIso(), null).also { stub.state.shifts += it }
    }

    /**
     * The default coordinates put the phone at the post, where the first test expects to be on
     * site; the tests away from the site pass other coordinates.
     */
    private fun guardOpensShiftTab(code: String = "PETR-9WZD", lat: Double = 55.7513, lon: Double = 37.6185) {
        standAt(lat, lon)
        online()
        fingers.signIn(code)
        fingers.tap("Смена")
    }

    @Test
    fun guardChecksInAtTheSite() {
        guardOpensShiftTab()
        fingers.see("Вы не на посту")
        fingers.see("ТЦ «Орион» · КПП-1")
        fingers.tap("Заступить")
        fingers.tap("Без снимка")
        // The check-in goes out in the background, so the test waits until the server has recorded
        // the shift.
        until { shift("e-guard1") != null }
        fingers.see("Вы на объекте")
        assertEquals("post-orion-1", shift("e-guard1")!!.postId)
    }

    @Test
    fun aCheckInAwayFromTheSiteIsRecordedWithItsPlace() {
        guardOpensShiftTab("SIDO-2HVN", 55.80, 37.70)
        fingers.tap("Заступить")
        fingers.tap("Без снимка")
        until { shift("e-guard2") != null }
        // The place the phone reported is stored with the shift, even though it is away from the
        // site.
        assertEquals(55.80, shift("e-guard2")!!.lat!!.toDouble(), 1e-6)
        assertEquals(37.70, shift("e-guard2")!!.lon!!.toDouble(), 1e-6)
        val dao = BarkDatabase.get(app).money()
        val owner = (app as BarkApp).auth.currentUser!!.id
        // Waits for this user's job queue to empty, so the status checked next reflects the
        // server's answer.
        until { runBlocking { dao.allJobs(owner).isEmpty() } }
        fingers.see("Вы на посту")
        fingers.see("Вы не на объекте, до него ", substring = true)
    }

    @Test
    fun guardChecksOutAwayFromTheSite() {
        val open = synchronized(stub.state) { ShiftRec("sh-far", "e-guard2", "s-sklad", "post-sklad-1", nowIso(), null).also { stub.state.shifts += it } }
        guardOpensShiftTab("SIDO-2HVN", 55.80, 37.70)
        // The away warning appears only after a fix reaches the app, so the test waits for it
        // before checking out.
        until { compose.onAllNodes(hasText("Вы не на объекте, до него ", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        fingers.tap("Сдать смену")
        // open is the same object held in the server's state, so the server's change to endedAt is
        // visible here.
        until { open.endedAt != null }
        fingers.see("Вы не на посту")
    }

    @Test
    fun aCheckInQueuedAfterAQueuedCheckOutShowsTheNewShift() {
        onDuty()
        guardOpensShiftTab()
        fingers.see("Вы на посту")
        // From here no request reaches the server, so both the check-out and the check-in are only
        // queued, and the screen must still show the new shift.
        offline()
        fingers.tap("Сдать смену")
        fingers.see("Вы не на посту")
        fingers.tap("Заступить")
        fingers.tap("Без снимка")
        fingers.see("Вы на посту")
    }

    @Test
    fun guardConfirmsPresence() {
        val open = onDuty()
        // requestPresenceCheck returns the check record that the confirmation later fills in.
        val check = synchronized(stub.state) { stub.state.requestPresenceCheck(open.id) }
        guardOpensShiftTab()
        fingers.tap("Я на месте")
        until { check.confirmedAt != null }
        fingers.see("Отметил, что вы на месте.")
    }

    @Test
    fun guardMarksAPatrolPointWithItsTag() {
        val open = onDuty()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val nfc = shadowOf(NfcAdapter.getDefaultAdapter(app))
        nfc.setEnabled(true)
        guardOpensShiftTab()
        fingers.tap("Отметить обход")
        // The tag is dispatched only after the tap, when the app is waiting for one.
        nfc.dispatchTagDiscovered(tagSaying("ORION-T1"))
        until { open.patrols.isNotEmpty() }
        assertEquals("ORION-T1", open.patrols.single().tagCode)
        // The screen shows the name of the patrol point that belongs to this tag code.
        fingers.see("Главный вход")
    }

    @Test
    fun ownerSeesThePresenceSummary() {
        synchronized(stub.state) {
            // The shift started four hours ago and has nowIso as its last argument, so the summary
            // counts one shift and 4 hours.
            stub.state.shifts += ShiftRec("sh-old", "e-guard1", "s-orion", "post-orion-1", java.time.Instant.now().minusSeconds(4 * 3600).toString(), null, nowIso())
        }
        online()
        fingers.signIn("GROM-7K3M")
        fingers.tap("Смена")
        fingers.tap("Присутствие на постах")
        // The post's card: the heading, then its shifts and hours (the 4-hour shift).
        val row = fingers.see("ТЦ «Орион», КПП-1").onParent().onChildren().fetchSemanticsNodes()
            .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { t -> t.text } }
        // dropWhile skips any nodes before the heading, and take(5) leaves out later cards.
        assertEquals(listOf("ТЦ «Орион», КПП-1", "Смен", "1", "Часов", "4"), row.dropWhile { it != "ТЦ «Орион», КПП-1" }.take(5))
    }

    /** An NDEF tag whose text record reads [code], as the NFC service hands it to a reader. */
    private fun tagSaying(code: String): Tag {
        val message = NdefMessage(NdefRecord.createTextRecord("ru", code))
        // Reading NDEF returns the prepared message and the presence checks answer true; every
        // other call returns 0, false or null according to its return type.
        val service = Proxy.newProxyInstance(INfcTag::class.java.classLoader, arrayOf(INfcTag::class.java)) { _, method, _ ->
            when (method.name) {
                "ndefRead" -> message
                "isNdef", "isPresent", "isTagUpToDate" -> true
                else -> when (method.returnType) {
                    Int::class.javaPrimitiveType -> 0
                    Boolean::class.javaPrimitiveType -> false
                    else -> null
                }
            }
        } as INfcTag
        // The extras give Ndef its cached message, read-only state and type, and the Tag built
        // below lists NDEF_TECH as its only tech and as the connected one, so reads reach the
        // proxy.
        val extras = Bundle().apply {
            putParcelable(Ndef.EXTRA_NDEF_MSG, message)
            putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY)
            putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2)
        }
        // Robolectric's Ndef.connect() only flags itself connected; the service would also connect the tag.
        return Tag(byteArrayOf(1, 2, 3, 4), intArrayOf(NDEF_TECH), arrayOf(extras), 1, 0L, service)
            .apply { setConnectedTechnology(NDEF_TECH) }
    }

    companion object {
        private const val NDEF_TECH = 6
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
