package agency.uxcode.bark.shift

import agency.uxcode.bark.BarkApp
import agency.uxcode.bark.MainActivity
import agency.uxcode.bark.data.BarkDatabase
import agency.uxcode.bark.data.OutboxState
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.node
import agency.uxcode.bark.online
import agency.uxcode.bark.signIn
import agency.uxcode.bark.app.ShiftViewModel
import agency.uxcode.bark.stub.ShiftRec
import agency.uxcode.bark.stub.StubServer
import agency.uxcode.bark.stub.nowIso
import androidx.lifecycle.ViewModelProvider
import agency.uxcode.bark.tap
import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J17–J22: the shift tab, check in, patrol, confirm presence, check out, the presence summary — against the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ShiftJobsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private var where = 0.0 to 0.0

    /** The phone stands at [lat], [lon] (Robolectric's location shadow). */
    private fun standAt(lat: Double, lon: Double) {
        where = lat to lon
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        fix()
    }

    /** A fresh GPS fix: answers the app's pending one-shot request too. */
    private fun fix() {
        val lm = shadowOf(ApplicationProvider.getApplicationContext<Application>().getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = where.first; longitude = where.second; accuracy = 10f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    @Test
    fun ownerSeesThePresenceSummary() {
        synchronized(stub.state) {
            stub.state.shifts += ShiftRec("sh-old", "e-guard1", "s-orion", "post-orion-1", java.time.Instant.now().minusSeconds(4 * 3600).toString(), null, nowIso())
        }
        online()
        compose.signIn("GROM-7K3M")
        compose.tap("Смена")
        compose.tap("Присутствие на постах")
        compose.node(hasText("ТЦ «Орион», КПП-1"))
        compose.node(hasText("4"))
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
