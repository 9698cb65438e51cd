/*
 * UI tests of the chat screens: each one signs in with an invite code, taps through MainActivity
 * and then checks either the screen or the stub server's state. Other users act by calling the
 * stub's HTTP API directly through token, asOther and post, so their messages reach the app the
 * way a peer's would. Stub reads go through state, which locks stub.state, and awaitStub polls
 * such a read until it holds. The records returned are the stub's own objects, so a test can keep
 * one and watch it change. The stub and the database are shared by the class and set up once in
 * the companion.
 */
package agency.uxcode.bark.chat

import agency.uxcode.bark.BarkApp
import agency.uxcode.bark.Fingers
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.online
import agency.uxcode.bark.stub.StubServer
import agency.uxcode.bark.stub.StubState
import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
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

/** The chat jobs through MainActivity against the stub: two seeded guards and the owner write to each other. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ChatJobsTest {
    private val fingers = Fingers()
    @get:Rule val compose = fingers.rule

    /** The app's hubs outlive a test: stopped first, no late catch-up posts into a torn-down Robolectric. */
    @After
    fun stopHubs() {
        // Stopping the chat hub before the settle lets any work it has already posted drain while
        // Robolectric is still up.
        ApplicationProvider.getApplicationContext<BarkApp>().chats.stop()
        fingers.settle()
    }

    /**
     * Every read or seed of the stub goes through the monitor of stub.state, so a check does not
     * interleave with other code that locks the same object.
     */
    private fun <T> state(block: StubState.() -> T): T = synchronized(stub.state) { stub.state.block() }
    /**
     * The lambda returns the list element itself, not a copy, so later reads of the result see the
     * stub's updates to it.
     */
    private fun chat(id: String) = state { chats.first { it.id == id } }
    /**
     * This check does not fail when nothing matches. It searches the unmerged tree for nodes whose
     * text or content description equals the string exactly, so tests use it to prove that
     * something is absent.
     */
    private fun shows(text: String) =
        compose.onAllNodes(hasText(text) or hasContentDescription(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** Waits up to 30 s, the app running, for [what] to hold in the stub. */
    private fun awaitStub(what: StubState.() -> Boolean) = fingers.until("the stub's state") { state(what) }

    /** Holds a finger on the message showing [text] (its bubble's long click). */
    private fun hold(text: String) {
        fingers.see(text, substring = true)
        // Several nodes may contain the text, so only the first clickable one, the bubble, gets
        // the long click.
        compose.onAllNodes(hasText(text, substring = true) and hasClickAction()).onFirst()
            .performSemanticsAction(SemanticsActions.OnLongClick)
        fingers.settle()
    }

    /** Answers the picker the chat just started with [uri], as the system picker would. */
    private fun pick(uri: Uri) {
        val activity = shadowOf(compose.activity)
        // The chat has just launched a picker for a result, and this takes that request from the
        // shadow activity.
        val asked = activity.nextStartedActivityForResult
        // The uri is set both as the result's data and as a one-item clip, so the result reads the
        // same whether the chat looks at getData or at the clip.
        activity.receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri).apply { clipData = ClipData.newRawUri(null, uri) })
        fingers.settle()
    }

    private fun file(name: String, bytes: ByteArray): Uri {
        // The bytes are written to a file in the activity's cache directory, which is handed over
        // as a file uri.
        val f = File(compose.activity.cacheDir, name)
        f.writeBytes(bytes)
        return Uri.fromFile(f)
    }

    @Test
    fun listOpenSendAndReceive() {
        online()
        fingers.signIn("PETR-9WZD")
        // Another guard posts before the list opens, so the team chat arrives with a message the
        // signed-in guard has not read.
        asOther("SIDO-2HVN", "/chats/ch-team/messages", """{"body":"Кто меня сменит?"}""")
        fingers.tap("Чаты")
        fingers.see("Кто меня сменит?")
        val team = chat("ch-team")
        // Before the chat is opened, the signed-in guard's read mark in the stub is behind the
        // chat's last seq.
        assertTrue(state { team.members.getValue("u-guard1").lastReadSeq < team.lastSeq })
        fingers.tap("Охрана — общий")
        // Opening the chat must report the read mark up to lastSeq to the stub.
        awaitStub { team.members.getValue("u-guard1").lastReadSeq == team.lastSeq }

        // An empty draft offers no sending: the button is the microphone until there are words.
        fingers.type("   ")
        assertTrue(!shows("Отправить") && shows("Голосовое"))
        fingers.type("Кто сегодня на КПП?")
        fingers.tap("Отправить")
        // The stub must hold the text as a message authored by u-guard1.
        awaitStub { team.messages.any { it.authorId == "u-guard1" && it.body == "Кто сегодня на КПП?" } }

        // Сидоров answers through the API; the gateway's chats frame brings it into the open chat.
        asOther("SIDO-2HVN", "/chats/ch-team/messages", """{"body":"Я, до восьми"}""")
        fingers.see("Я, до восьми")
    }

    @Test
    fun messageWhileAwayIsANotification() {
        // The notification permission is granted first, so the app is allowed to post
        // notifications.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        fingers.signIn("PETR-9WZD")
        fingers.tap("Чаты")
        // A chat is followed from its first opening on.
        fingers.tap("Охрана — общий")
        fingers.tap("Назад")
        // Moving the activity back to STARTED takes it out of the resumed state, so the message
        // arrives while the app is not in front.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        asOther("SIDO-2HVN", "/chats/ch-team/messages", """{"body":"Ключи оставил на КПП"}""")
        val notifications = shadowOf(compose.activity.getSystemService(NotificationManager::class.java))
        // A notification passes only if its text equals the message body exactly.
        fingers.until("a notification of the message") {
            notifications.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Ключи оставил на КПП" }
        }
    }

    @Test
    fun aCancelledReplySendsAPlainMessage() {
        online()
        fingers.signIn("PETR-9WZD")
        fingers.tap("Чаты")
        fingers.tap("ТЦ «Орион»")
        hold("Иван, с понедельника")
        fingers.tap("Ответить")
        // Отменить drops the reply set up by Ответить, so the stub must store the next message
        // with replyTo null.
        fingers.tap("Отменить")
        fingers.type("Без ответа")
        fingers.tap("Отправить")
        awaitStub { chat("ch-orion").messages.any { it.body == "Без ответа" && it.replyTo == null } }
    }

    @Test
    fun replyEditReactPinAndDelete() {
        online()
        fingers.signIn("PETR-9WZD")
        fingers.tap("Чаты")
        fingers.tap("ТЦ «Орион»")
        val orion = chat("ch-orion")
        // The seeded message is found by its opening words, so that its id can be compared with
        // the reply's replyTo.
        val asked = state { orion.messages.first { it.body!!.startsWith("Иван, с понедельника") } }
        hold("Иван, с понедельника")
        fingers.tap("Ответить")
        fingers.type("И ключ от щитовой")
        fingers.tap("Отправить")
        awaitStub { orion.messages.any { it.body == "И ключ от щитовой" && it.replyTo == asked.id } }

        hold("И ключ от щитовой")
        fingers.tap("Править")
        // The edit field is the first node that accepts text, and its content is replaced outright
        // rather than appended to.
        compose.onAllNodes(hasSetTextAction(), useUnmergedTree = true).onFirst().performTextReplacement("И ключ от подвала")
        fingers.tap("Сохранить")
        // The stub records an edit by setting editedAt.
        awaitStub { orion.messages.any { it.body == "И ключ от подвала" && it.editedAt != null } }

        val mine = state { orion.messages.first { it.body == "И ключ от подвала" } }
        hold("И ключ от подвала")
        fingers.tap("Закрепить")
        // Pinning is checked twice: in the stub through pinnedId, and on screen through the pin
        // mark.
        awaitStub { orion.pinnedId == mine.id }
        fingers.see("📌")

        // A double tap on the bubble reacts with 👍. The stub then lists u-guard1 under that emoji,
        // and the bubble shows the count 1.
        compose.onAllNodes(hasText("И ключ от подвала", substring = true) and hasClickAction()).onFirst()
            .performTouchInput { doubleClick() }
        fingers.settle()
        awaitStub { mine.reactions["👍"]?.contains("u-guard1") == true }
        fingers.see("👍 1")

        hold("И ключ от подвала")
        // Убрать deletes the message, after which the stub holds no message with that body.
        fingers.tap("Убрать")
        awaitStub { orion.messages.none { it.body == "И ключ от подвала" } }

        hold("Понял, пульт забрал.")
        fingers.tap("Переслать")
        fingers.tap("Охрана — общий")
        // Forwarding into the team chat stores a new message there, and its forwardOf carries the
        // original body.
        awaitStub { chats.first { it.id == "ch-team" }.messages.any { it.forwardOf?.body == "Понял, пульт забрал." } }

        fingers.tap("Поиск")
        // A search of the chat for a word keeps the seeded message that contains it and hides a
        // message that does not.
        fingers.type("шлагбаум")
        fingers.see("Иван, с понедельника", substring = true)
        assertTrue(!shows("Понял, пульт забрал."))
    }

    @Test
    fun photoFromGalleryAndDocumentAreSent() {
        online()
        fingers.signIn("PETR-9WZD")
        fingers.tap("Чаты")
        fingers.tap("ТЦ «Орион»")
        fingers.tap("Вложить")
        fingers.tap("Снимки из галереи")
        // A 40×30 PNG is built in memory, so the upload carries real image bytes.
        val png = java.io.ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        pick(file("gate.png", png))
        fingers.see("Отправить снимок")
        fingers.tap("Отправить")
        val orion = chat("ch-orion")
        // The photo message must point at an uploaded file.
        awaitStub { orion.messages.any { it.kind == "photo" && it.fileId != null } }
        // Tapping the photo in the thread opens a viewer, which is closed before the next
        // attachment.
        fingers.tap("Снимок в переписке")
        fingers.see("Снимок из переписки")
        fingers.tap("Закрыть снимок")

        fingers.tap("Вложить")
        fingers.tap("Файл")
        // The document's content is a short byte string that starts with a PDF header.
        pick(file("act.pdf", "%PDF-1.7\n1 0 obj\n".toByteArray()))
        fingers.see("Отправить файл")
        fingers.tap("Отправить")
        // The document goes as kind "file" (ChatModel.sendDocument), its name as the caption.
        awaitStub { orion.messages.any { it.kind == "file" && it.body == "act.pdf" && it.fileId in files } }
    }

    @Test
    fun operationDraftFromAMessageIsHandedOver() {
        online()
        fingers.signIn("PETR-9WZD")
        fingers.tap("Чаты")
        fingers.tap("Охрана — общий")
        // The amount written in the message text becomes the sum of the drafted operation.
        fingers.type("Передал Сидорову 2000")
        fingers.tap("Отправить")
        val team = chat("ch-team")
        awaitStub { team.messages.any { it.body == "Передал Сидорову 2000" } }
        hold("Передал Сидорову 2000")
        fingers.tap("Провести как операцию")
        // The draft shows the recipient it took from the message, marked with an arrow.
        fingers.see("→ Сидоров Алексей Павлович", substring = true)
        fingers.tap("Провести")
        // Transfers are stored between person ids, so both users' person_id values are looked up
        // first.
        val (from, to) = state { person("u-guard1")!!.person_id to person("u-guard2")!!.person_id }
        // The 2000 in the message is rubles, and 2000 × 100 gives the 200 000 kopecks on the
        // stub's transfer.
        awaitStub { transfers.any { it.fromPersonId == from && it.toPersonId == to && it.amount == 200_000L } }
    }

    @Test
    fun voiceMessageIsTranscribedWhenTheChatOpens() {
        // Сидоров records a voice note; the stub takes a text upload as its own transcript.
        val token = token("SIDO-2HVN")
        val upload = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("kind", "voice")
            .addFormDataPart("file", "voice.m4a", "Сменю тебя в восемь".toByteArray().toRequestBody("audio/mp4".toMediaType()))
            .build()
        // The second guard's token is used to upload straight to the stub's files endpoint with
        // OkHttp, and the id field of the JSON answer becomes the file id.
        val fileId = OkHttpClient().newCall(Request.Builder().url("${stub.url}/api/v1/files").header("Authorization", "Bearer $token").post(upload).build())
            .execute().use { Json.parseToJsonElement(it.body!!.string()).jsonObject.getValue("id").jsonPrimitive.content }
        // The voice message points at the uploaded file through file_id and carries no body.
        post("/chats/ch-team/messages", """{"kind":"voice","file_id":"$fileId"}""", token)

        fingers.signIn("PETR-9WZD")
        fingers.tap("Чаты")
        fingers.tap("Охрана — общий")
        // The transcript must appear on screen once the chat opens, and it must also be stored on
        // the stub's message.
        fingers.see("Сменю тебя в восемь")
        assertEquals("Сменю тебя в восемь", state { chats.first { it.id == "ch-team" }.messages.first { it.fileId == fileId }.transcript })
    }

    @Test
    fun ownerIssuesMoneyAskedForInTheChat() {
        online()
        // Петров asks on his money screen; the card reaches his chat with the owner.
        fingers.signIn("PETR-9WZD")
        fingers.tap("Попросить денег")
        fingers.type("1800")
        fingers.tap("Попросить")
        // The request reaches the stub under the guard's employee id, e-guard1.
        awaitStub { requests.any { it.employeeId == "e-guard1" } }
        fingers.tap("Хорошо")
        fingers.tap("Профиль и выход")
        // Выйти is tapped twice: once for the menu entry and once for its confirmation.
        fingers.tap("Выйти")
        fingers.tap("Выйти")

        fingers.signIn("GROM-7K3M")
        fingers.tap("Чаты")
        fingers.tap("Петров Иван Николаевич")
        // The owner's chat with the guard carries the request card, where the 1800 typed earlier
        // shows as 1 800 ₽.
        fingers.see("Прошу 1 800 ₽", substring = true)
        fingers.tap("Выдать")
        fingers.see("Выдано")
        // Выдать sets the request's status to issued, and single also requires that this employee
        // has exactly one request in the stub.
        assertEquals("issued", state { requests.single { it.employeeId == "e-guard1" }.status })
    }

    @Test
    fun siteLeadsAndArchive() {
        fingers.signIn("GROM-7K3M")
        fingers.tap("Чаты")
        fingers.tap("Заявки с сайта")
        // The site-leads chat opens on a lead's message, and Назад returns to the chat list.
        fingers.see("Новая заявка с сайта", substring = true)
        fingers.tap("Назад")
        fingers.tap("Архив переписки")
        fingers.type("ключи")
        // The archive search for ключи reports two matches. One known match is shown, and a
        // message without the word is not.
        fingers.see("Найдено сообщений: 2")
        fingers.see("Принял, ключи у меня.")
        assertTrue(!shows("Завтра проверка от заказчика, журналы заполнить."))
    }

    /**
     * An invite code is exchanged at /auth/invite for a token, which is read from access_token.
     */
    private fun token(code: String) = Json.parseToJsonElement(post("/auth/invite", """{"invite_code":"$code"}""", null))
        .jsonObject.getValue("access_token").jsonPrimitive.content

    /**
     * This posts on behalf of another user, as that user would through the API.
     */
    private fun asOther(code: String, path: String, body: String) = post(path, body, token(code))

    /**
     * This is a plain HttpURLConnection POST of JSON to /api/v1 plus the path, and it returns the
     * answer's body as text.
     */
    private fun post(path: String, body: String, token: String?): String {
        val c = URL("${stub.url}/api/v1$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        c.outputStream.use { it.write(body.toByteArray()) }
        // For a status of 400 or above, inputStream throws, so a refused request fails the test at
        // this call.
        return c.inputStream.use { it.readBytes().decodeToString() }
    }

    companion object {
        private lateinit var stub: StubServer

        @BeforeClass @JvmStatic
        fun pointAtStub() {
            // The cached database instance is cleared before the stub starts, so the app opens a
            // new database for this class's stub.
            forgetDatabase()
            stub = StubServer.start(0)
            // From this point the app under test talks to this stub.
            ApiClient.baseUrl = stub.url
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.close()
    }
}
