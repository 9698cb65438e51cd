/*
 * Runs the notification features end to end against one StubServer per class: the in-app feed,
 * system notifications while paused, the permission prompt, the self-check and opening a chat from
 * an intent. A second employee acts through direct HTTP calls made by api. The app's side is
 * watched through Fingers, the stub's recorded state and the shadow NotificationManager. All tests
 * change the same stub, so checks filter by user or token, or compare against a count taken first,
 * rather than expect an empty stub.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.BarkApp
import agency.uxcode.bark.Fingers
import agency.uxcode.bark.MainActivity
import agency.uxcode.bark.data.BarkDatabase
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.push.BarkMessagingService
import agency.uxcode.bark.push.PushToken
import agency.uxcode.bark.push.PushTokenSource
import agency.uxcode.bark.stub.StubServer
import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.concurrent.thread

/** The notifications feed, push, the prompt, the self-test and opening from a notification. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class NotificationJobsTest {

    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    private val app get() = ApplicationProvider.getApplicationContext<BarkApp>()

    @After
    fun down() = FirebaseApp.getApps(app).forEach { it.delete() }

    @Test
    fun feedTakesNewOnesLiveMarksThemReadAndShowsThemOffScreen() {
        allowNotifications()
        signIn("PETR-9WZD")
        tapBell()
        val sido = token("SIDO-2HVN")
        // The transfer is posted with the other employee's token while the feed is open, so the
        // new entry must arrive live; amount 10000 shows as 100,00 ₽.
        api(sido, "/accountable/transfers", """{"to_person_id":"p-guard1","amount":10000,"basis":"ключи от КПП"}""")
        fingers.see("передаёт 100,00 ₽", substring = true)
        fingers.tap("Прочитано")
        // Reading must reach the server: every note of u-guard1 at the stub gets a readAt.
        waitUntil { synchronized(stub.state) { stub.state.notes.filter { it.userId == "u-guard1" }.all { it.readAt != null } } }

        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // The activity is paused by hand so the app is off screen; the next transfer, 20000 shown
        // as 200,00 ₽, must then appear in the notification shade with that title. The resume that
        // follows hands the rule a running activity again.
        compose.activityRule.scenario.onActivity { instrumentation.callActivityOnPause(it) }
        api(sido, "/accountable/transfers", """{"to_person_id":"p-guard1","amount":20000}""")
        waitUntil { shade().any { it.extras.getString(Notification.EXTRA_TITLE) == "Сидоров Алексей Павлович передаёт 200,00 ₽" } }
        compose.activityRule.scenario.onActivity { instrumentation.callActivityOnResume(it) }
    }

    @Test
    fun notificationOpensTheChatItNames() {
        signIn("PETR-9WZD")
        open(SystemNotifier.EXTRA_CHAT, "ch-team")
        fingers.see("Охрана — общий")
    }

    @Test
    fun promptAsksAndAGrantTakesItAway() {
        // Firebase is initialized with minimal options before sign-in, since without Firebase the
        // prompt has nothing to ask for.
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("bark").setApiKey("k").build())
        signIn("PETR-9WZD")
        fingers.see("Чтобы не пропустить важное")
        allowNotifications()
        fingers.tap("Включить уведомления")
        waitUntil { compose.onAllNodes(hasText("Чтобы не пропустить важное")).fetchSemanticsNodes().isEmpty() }
        // Once granted, the asked marker is kept as "1" in the database's metadata memory.
        assertEquals("1", runBlocking { DaoMetaMemory(BarkDatabase.get(app).money()).get(NotificationAccess.СПРАШИВАЛИ) })
    }

    @Test
    fun checkStopsAtTheMissingPushAddress() {
        // The push count is taken before the test acts, because earlier tests may already have
        // added pushes to the shared stub.
        val pushes = synchronized(stub.state) { stub.state.pushes.size }
        allowNotifications()
        signIn("PETR-9WZD")
        tapBell()
        fingers.tap("Проверить уведомления")
        fingers.tap("Проверить сейчас")
        fingers.see("не подключена служба уведомлений Google", substring = true)
        // No address, so nothing was registered and no probe was sent.
        assertEquals(pushes, synchronized(stub.state) { stub.state.pushes.size })
    }

    @Test
    fun newTokenIsRegistered() {
        allowNotifications()
        signIn("PETR-9WZD")
        // The messaging service is built directly and handed a new token, as FCM would hand it;
        // the stub should then list a device of u-guard1 with that token.
        Robolectric.buildService(BarkMessagingService::class.java).create().get().onNewToken("fcm-petr-0001")
        waitUntil { synchronized(stub.state) { stub.state.devices.any { it.userId == "u-guard1" && it.pushToken == "fcm-petr-0001" } } }
    }

    @Test
    fun checkWithAnAddressSendsTheProbeAndSeesItArrive() {
        allowNotifications()
        signIn("PETR-9WZD")
        // The token source always returns a ready token and mayNotify always answers true, so the
        // check gets past the address step that checkStopsAtTheMissingPushAddress stops at.
        val registrar = PushRegistrar(
            memory = DaoMetaMemory(BarkDatabase.get(app).money()),
            appVersion = "1.0",
            deviceName = "robolectric",
            source = object : PushTokenSource { override suspend fun token() = PushToken.Ready("fcm-petr-probe") },
            ownerId = { app.auth.currentUser?.id },
            mayNotify = { true },
            scope = kotlinx.coroutines.GlobalScope,
        )
        // FCM's part below: the push the stub records is handed to the messaging service.
        val check = NotificationCheck(registrar, app.notifier::readiness, { false }, app.pushArrivals, { false }, waitMs = 10_000, stepMs = 100)
        // The check runs on its own thread because it waits for the probe, and only this test
        // thread delivers the probe below.
        val run = thread { runBlocking { check.run() } }
        waitUntil { synchronized(stub.state) { stub.state.pushes.any { it.pushToken == "fcm-petr-probe" } } }
        // The data of the last push the stub recorded for this token goes into a Bundle for
        // onMessageReceived, the way the message would come in.
        val data = synchronized(stub.state) { stub.state.pushes.last { it.pushToken == "fcm-petr-probe" }.data }
        Robolectric.buildService(BarkMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        // The thread ends when run returns; after that the verdict must be PASSED and no step may
        // be marked other than OK.
        waitUntil { !run.isAlive }
        assertEquals(NotificationCheck.Verdict.PASSED, check.state.verdict)
        assertNull(check.state.steps.firstOrNull { it.mark != NotificationCheck.Mark.OK })
    }

    private fun allowNotifications() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    private fun shade(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Delivers id under key to the running activity through onNewIntent, the way a notification
     * reaches an app that is already open.
     */
    private fun open(key: String, id: String) {
        val intent = Intent(app, MainActivity::class.java).putExtra(key, id)
        val launch = compose.activity.intent
        compose.activityRule.scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent) }
        // ActivityScenario knows its activity by the launch intent; onNewIntent's setIntent would hide it from the rule's close.
        compose.activity.intent = launch
    }

    private fun signIn(code: String) {
        fingers.signIn(code)
        fingers.see("Деньги")
    }

    /** The bell's description carries the unread count, which the other tests change on the shared stub. */
    private fun tapBell() {
        fingers.tap("Уведомления", substring = true)
    }

    private fun waitUntil(done: () -> Boolean) = fingers.until(done = done)

    /** Signs another employee in on the stub's HTTP API. */
    private fun token(code: String): String =
        api(null, "/auth/invite", """{"invite_code":"$code","device_name":"test"}""")["access_token"]!!.jsonPrimitive.content

    /**
     * POSTs body as JSON to the stub's /api/v1 path, with a bearer header only when a token is
     * given, and returns the reply as a JSON object. A reply that is not successful fails with the
     * path, status and body; an empty body reads as {}.
     */
    private fun api(token: String?, path: String, body: String): JsonObject {
        val request = Request.Builder().url("${stub.url}/api/v1$path")
            .post(body.toRequestBody("application/json".toMediaType()))
            .apply { token?.let { header("Authorization", "Bearer $it") } }
            .build()
        OkHttpClient().newCall(request).execute().use { r ->
            check(r.isSuccessful) { "$path: ${r.code} ${r.body?.string()}" }
            return Json.parseToJsonElement(r.body!!.string().ifEmpty { "{}" }).jsonObject
        }
    }

    companion object {
        private lateinit var stub: StubServer

        @BeforeClass @JvmStatic
        fun up() {
            stub = StubServer.start(0)
            // ApiClient is pointed at the stub before any test starts an activity.
            ApiClient.baseUrl = stub.url
        }

        @AfterClass @JvmStatic
        fun stop() = stub.close()
    }
}
