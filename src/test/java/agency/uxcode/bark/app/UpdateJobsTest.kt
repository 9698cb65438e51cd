/*
 * Drives the update flow through the UI with Fingers against one StubServer for the whole class: a
 * newer release is found, downloaded, handed to a PackageInstaller session, and the system's
 * confirmation intent is passed on to an activity. A second test alters the APK the stub serves
 * and expects the download to be refused. pointAtStub must run before any test, because it points
 * both ApiClient and the bark.update.manifest property at the stub.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.BarkApp
import agency.uxcode.bark.Fingers
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.online
import agency.uxcode.bark.stub.StubServer
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlinx.coroutines.runBlocking
import java.io.File

/** The update check, download (size + SHA-256), the install session and its receiver — against the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class UpdateJobsTest {
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    @Test
    fun newerReleaseIsDownloadedCheckedAndHandedToTheInstaller() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Sets Robolectric's shadow package manager to allow install requests before the install
        // step is reached.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        online()
        fingers.signIn("PETR-9WZD")
        // The update bar can show either Скачать or, if the download has already run, Установить;
        // only Скачать needs a tap.
        fingers.until("the update bar") {
            compose.onAllNodes(hasText("Скачать") or hasText("Установить")).fetchSemanticsNodes().isNotEmpty()
        }
        if (compose.onAllNodes(hasText("Скачать")).fetchSemanticsNodes().isNotEmpty()) fingers.tap("Скачать")
        fingers.see("Версия 1.1 готова к установке")
        fingers.tap("Установить")
        val installer = app.packageManager.packageInstaller
        // Tapping Установить must leave exactly one install session open.
        assertEquals(1, installer.allSessions.size)

        // the system asks the user to confirm: ПриёмникУстановки opens its screen
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // Calls the receiver directly, the way the installer's status broadcast would arrive: a
        // pending-user-action status with the confirm intent attached as EXTRA_INTENT.
        ПриёмникУстановки().onReceive(app, Intent(УстановщикApk.ДЕЙСТВИЕ)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm))
        // The receiver must start the wrapped intent as an activity.
        assertEquals(confirm.action, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun apkWhoseChecksumDoesNotMatchIsRefused() {
        online()
        fingers.signIn("PETR-9WZD")
        fingers.see("Скачать")
        // Changes the last byte of the served APK once the bar is visible, so the size still
        // matches but the SHA-256 no longer does.
        stub.apk[stub.apk.size - 1] = (stub.apk.last() + 1).toByte()
        val app = ApplicationProvider.getApplicationContext<BarkApp>()
        runBlocking { app.обновление.скачать() }
        // A refused download leaves the state at Найдено and no .apk file in files/Обновления.
        assertTrue(app.обновление.состояние is СостояниеОбновления.Найдено)
        assertEquals(emptyList<String>(), File(app.filesDir, "Обновления").list().orEmpty().filter { it.endsWith(".apk") })
    }

    companion object {
        /**
         * Every test in the class uses this one server, so changes made by one test, such as the
         * altered APK byte, stay in place for the tests that run after it.
         */
        private lateinit var stub: StubServer

        @BeforeClass @JvmStatic
        fun pointAtStub() {
            stub = StubServer.start(0)
            ApiClient.baseUrl = stub.url
            System.setProperty("bark.update.manifest", stub.updateManifestUrl)
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.close()
    }
}
