package agency.uxcode.bark

import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.stub.StubServer
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1–J4: sign in by invite code, restore the session, sign out, the forced-update gate. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun inviteCodeOpensTheEmployeesMoneyAndANewStartRestoresIt() {
        compose.signIn("petr-9wzd")
        compose.waitForText("За вами числится")
        compose.onNodeWithText("Смена").assertExists()
        // A new start: a fresh activity with fresh models reads the stored session.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("За вами числится")
            compose.onNodeWithText("У меня есть код").assertDoesNotExist()
        }
    }

    @Test
    fun wrongCodeShowsTheRefusalAndStaysSignedOut() {
        compose.signIn("NOPE-0000")
        compose.waitForText("Код приглашения не подошёл")
        compose.onNode(hasText("Войти")).assertExists()
    }

    @Test
    fun signOutFromTheProfileReturnsToTheWelcome() {
        compose.signIn("SIDO-2HVN")
        compose.waitForText("За вами числится")
        compose.waitForNode(androidx.compose.ui.test.hasContentDescription("Профиль и выход")).performClick()
        compose.waitForText("Выйти").performScrollTo().performClick()
        compose.waitForText("Выйти из приложения?")
        compose.onAllNodes(hasText("Выйти")).onLast().performScrollTo().performClick()
        compose.waitForText("У меня есть код")
    }

    @Test
    fun serverMinimumAboveThisVersionShowsTheUpdateGate() {
        synchronized(stub.state) { stub.state.settings.min_app_version = "9.0" }
        try {
            compose.signIn("PETR-9WZD")
            compose.waitForText("Нужна новая версия")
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
