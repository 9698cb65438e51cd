/*
 * Covers work done away from the screen in front: a check-in mark queued while offline, the crash
 * handler writing to DiagLog, and a first-use hint remembered across a new activity. One
 * StubServer serves the whole class, and forgetDatabase runs once before it starts. BarkDatabase
 * itself outlives each test, so a test that needs a clean store clears it on its own.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.Fingers
import agency.uxcode.bark.MainActivity
import agency.uxcode.bark.chat.forgetDatabase
import agency.uxcode.bark.diag.DiagLog
import agency.uxcode.bark.data.BarkDatabase
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.offline
import agency.uxcode.bark.online
import agency.uxcode.bark.stub.StubServer
import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A mark queued offline goes out when the network returns; a crash lands in the diagnostics log;
 * a first-use hint is remembered.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class BackgroundJobsTest {
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun checkInQueuedOfflineGoesOutWhenTheNetworkReturns() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Feeds the shadow LocationManager a GPS fix stamped with the current wall clock and
        // elapsed-realtime clock. It is called again on every polling step below, so a location
        // request made at any moment finds a fresh point.
        val fix = {
            val lm = shadowOf(app.getSystemService(LocationManager::class.java))
            lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 55.7513; longitude = 37.6185; accuracy = 10f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        fix()
        online()
        fingers.signIn("PETR-9WZD")
        fingers.tap("Смена")
        fingers.see("ТЦ «Орион» · КПП-1")
        // The network drops only after the shift screen has shown its site, so the mark itself is
        // what has to wait in the queue.
        offline()
        fingers.tap("Заступить")
        fingers.tap("Без снимка")
        fingers.see("Отметка ещё на телефоне. Уйдёт, как появится связь.")
        // the mark takes its point and waits for the network
        fingers.until("the mark waiting") { fix(); runBlocking { BarkDatabase.get(app).money().allJobs("u-guard1").singleOrNull()?.nextAttemptAt == 0L } }
        // No shift at the stub yet: the mark exists only in the local outbox job.
        assertTrue(synchronized(stub.state) { stub.state.shifts.isEmpty() })

        online()
        // Going online must send the queued mark on its own; the loop keeps feeding fixes until
        // the stub records a shift.
        fingers.until("the mark at the stub") { fix(); synchronized(stub.state) { stub.state.shifts.isNotEmpty() } }
        fingers.see("Вы на объекте")
    }

    @Test
    fun firstUseHintShowsOnceAndNotAfterANewStart() {
        // An earlier test was shown it: the database outlives a test.
        runBlocking { BarkDatabase.get(app).money().wipeMemory() }
        online()
        fingers.signIn("PETR-9WZD")
        fingers.see("Это ваши деньги")
        fingers.tap("Понятно")
        // Closing the scenario and launching a fresh MainActivity acts as a new start in the same
        // process and database.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            fingers.see("За вами числится", substring = true)
            // Two seconds pass first, so the empty check is not passing just because the hint had
            // no time to appear.
            fingers.settle(2_000)
            assertTrue(compose.onAllNodes(hasText("Это ваши деньги")).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun aCrashIsWrittenToTheDiagnosticsLogWithLongNumbersMasked() {
        // The exception is thrown on a named plain thread, and join waits until that thread has
        // ended, so its uncaught-exception handling has finished before the log is read.
        Thread({ throw IllegalStateException("карта 1234567890") }, "сбойный").apply { start(); join() }
        val log = DiagLog.read()
        // The log must name the thread and keep only the last two digits of the long number after
        // an ellipsis, with the full number absent; the log is the failure message.
        assertTrue(log, "[Падение] поток сбойный" in log && "карта …90" in log && "1234567890" !in log)
    }

    companion object {
        private lateinit var stub: StubServer

        @BeforeClass @JvmStatic
        fun pointAtStub() {
            forgetDatabase()
            stub = StubServer.start(0)
            ApiClient.baseUrl = stub.url
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.close()
    }
}
