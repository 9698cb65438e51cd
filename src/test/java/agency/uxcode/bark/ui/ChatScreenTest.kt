// Waits outside src/test/java until ChatScreen and what it needs (ChatModel, BarkDeps, ChatHub,
// CallCenter, the chat services and ui parts) are in the build; then it moves to src/test/java.
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.BarkDeps
import agency.uxcode.bark.app.ChatHub
import agency.uxcode.bark.app.NotificationsHub
import agency.uxcode.bark.calls.CallCenter
import agency.uxcode.bark.chat.ChatDrafts
import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.data.BarkDatabase
import agency.uxcode.bark.data.ChatRow
import agency.uxcode.bark.data.MessageRow
import agency.uxcode.bark.money.MoneyRepository
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.net.BarkGateway
import agency.uxcode.bark.net.OkHttpGatewaySocketFactory
import agency.uxcode.bark.outbox.OutboxOutcome
import agency.uxcode.bark.outbox.OutboxService
import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatScreenTest {

    @get:Rule
    val compose = createComposeRule()

    private fun message(localId: String, seq: Long, author: String, body: String) = MessageRow(
        localId = localId, serverId = "s$seq", chatId = "ch1", ownerId = "u1", seq = seq,
        kind = "text", authorUserId = author, authorName = "Олег", body = body, fileId = null,
        entity = null, entityId = null, createdAtServer = 1_000L * seq, createdAtDevice = 1_000L * seq,
        editedAt = null, localState = 3, failReason = null, transcript = null, attachName = null,
        searchText = body, replyToServerId = null, replyPreview = null, replyAuthorName = null,
        forwardedFromChatId = null, forwardedAuthorName = null, isPinned = false,
    )

    @Test
    fun opensTheChatWithItsStoredMessages() {
        // Nothing listens there: the server refresh fails at once and the stored history stays.
        ApiClient.baseUrl = "http://127.0.0.1:9"
        val context = ApplicationProvider.getApplicationContext<Context>()
        val db = BarkDatabase.inMemory(context)
        val scope = CoroutineScope(SupervisorJob())
        val dir = File(context.filesDir, "BarkOutbox")
        runBlocking {
            db.chats().upsertChat(ChatRow("ch1", "u1", "group", "Пост на Лесной", null, null, 2, null, null, 0, 2, false, null, true, 2, 1))
            db.chats().putMessage(message("m1", 1, "u2", "Привезли цемент"))
            db.chats().putMessage(message("m2", 2, "u1", "Принял, спасибо"))
        }
        val gateway = BarkGateway(scope, OkHttpGatewaySocketFactory()) { null }
        val deps = BarkDeps(
            dao = db.money(),
            outbox = OutboxService(db.money(), scope, { OutboxOutcome.Done }, { false }),
            repository = MoneyRepository(db.money()),
            attachmentsDir = dir,
            drafts = ChatDrafts(dir),
            ownerId = { "u1" },
            employeeId = { null },
            displayName = { "Я" },
            roleText = { "" },
            notifications = NotificationsHub(scope, gateway),
            chats = ChatHub(scope, gateway, db.chats(), db.money()) { "u1" },
            calls = CallCenter(scope = scope),
        )

        compose.setContent {
            ChatScreen(deps, "ch1", MediaCache(dir), onBack = {}, onOpenMembers = {}, onOpenDialog = {})
        }

        compose.onNodeWithText("Пост на Лесной").assertExists()
        compose.onNodeWithText("Привезли цемент").assertExists()
        compose.onNodeWithText("Принял, спасибо").assertExists()
    }
}
