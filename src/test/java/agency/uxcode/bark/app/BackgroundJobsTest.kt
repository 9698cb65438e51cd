package agency.uxcode.bark.app

import agency.uxcode.bark.MainActivity
import agency.uxcode.bark.chat.forgetDatabase
import agency.uxcode.bark.diag.DiagLog
import agency.uxcode.bark.data.BarkDatabase
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.node
import agency.uxcode.bark.online
import agency.uxcode.bark.signIn
import agency.uxcode.bark.stub.StubServer
import agency.uxcode.bark.tap
import agency.uxcode.bark.ui.ds.BarkHint
import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.SystemClock
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * J51/J52: a mark queued offline goes out when the network returns; J54: a crash lands in the
 * diagnostics log; J55: a first-use hint is remembered.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class BackgroundJobsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** The network drops: no capabilities, and the app's callbacks hear it lost. */
    private fun offline() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork!!
        shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
    }

    @Test
    fun checkInQueuedOfflineGoesOutWhenTheNetworkReturns() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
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
        compose.signIn("PETR-9WZD")
        compose.tap("Смена")
        compose.node(hasText("ТЦ «Орион» · КПП-1"))
        offline()
        compose.tap("Заступить")
        compose.tap("Без снимка")
        compose.node(hasText("Отметка ещё на телефоне. Уйдёт, как появится связь."))
        // the mark takes its point and waits for the network
        compose.waitUntil(10_000) { fix(); runBlocking { BarkDatabase.get(app).money().allJobs("u-guard1").singleOrNull()?.nextAttemptAt == 0L } }
        assertTrue(synchronized(stub.state) { stub.state.shifts.isEmpty() })

        online()
        compose.waitUntil(30_000) { fix(); synchronized(stub.state) { stub.state.shifts.isNotEmpty() } }
        compose.node(hasText("Вы на объекте"))
    }

    @Test
    fun firstUseHintShowsOnceAndIsKeptInTheMetaTable() {
        online()
        compose.signIn("PETR-9WZD")
        compose.tap("Понятно")
        val dao = BarkDatabase.get(app).money()
        assertTrue(runBlocking { BarkHint.entries.any { dao.meta(it.metaKey) != null } })
    }

    @Test
    fun aCrashIsWrittenToTheDiagnosticsLogWithLongNumbersMasked() {
        Thread({ throw IllegalStateException("карта 1234567890") }, "сбойный").apply { start(); join() }
        val log = DiagLog.read()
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
