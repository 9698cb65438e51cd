/*
 * Runs sign-in scenarios through Fingers against a stub backend that is started once for the whole
 * class. The companion points ApiClient at the stub before any test runs and closes it after all
 * of them. One test raises the stub's minimum app version and puts it back.
 */
package agency.uxcode.bark

import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.stub.StubServer
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign in by invite code, restore the session, the forced-update gate (signing out: ProfileJobTest). */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val fingers = Fingers()
    /**
     * The rule comes from Fingers, so the test's direct node queries and Fingers' taps act on the
     * same activity and clock.
     */
    @get:Rule val compose = fingers.rule

    @Test
    fun inviteCodeOpensTheEmployeesMoneyAndANewStartRestoresIt() {
        fingers.signIn("petr-9wzd")
        fingers.see("За вами числится", substring = true)
        compose.onNodeWithText("Смена").assertExists()
        // A new start: a fresh activity with fresh models reads the stored session.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            fingers.see("За вами числится", substring = true)
            // The absent invite-code button confirms that the restarted app skipped the sign-in
            // screen.
            compose.onNodeWithText("У меня есть код").assertDoesNotExist()
        }
    }

    @Test
    fun wrongCodeShowsTheRefusalAndStaysSignedOut() {
        fingers.signIn("NOPE-0000")
        fingers.see("Код приглашения не подошёл", substring = true)
        compose.onNode(hasText("Войти")).assertExists()
    }

    @Test
    fun serverMinimumAboveThisVersionShowsTheUpdateGate() {
        // The setting is changed and restored under the same lock on the stub's state. The finally
        // block restores 1.0 even when the test fails, so later tests in the class see the usual
        // minimum.
        synchronized(stub.state) { stub.state.settings.min_app_version = "9.0" }
        try {
            fingers.signIn("PETR-9WZD")
            fingers.see("Нужна новая версия", substring = true)
        } finally {
            synchronized(stub.state) { stub.state.settings.min_app_version = "1.0" }
        }
    }

    companion object {
        private lateinit var stub: StubServer

        @BeforeClass @JvmStatic
        fun pointAtStub() {
            stub = StubServer.start()
            ApiClient.baseUrl = stub.url
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.close()
    }
}
