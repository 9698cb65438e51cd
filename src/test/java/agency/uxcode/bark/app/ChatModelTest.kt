package agency.uxcode.bark.app

import agency.uxcode.bark.calls.CallCenter
import agency.uxcode.bark.chat.ChatDrafts
import agency.uxcode.bark.data.BarkDatabase
import agency.uxcode.bark.money.MoneyRepository
import agency.uxcode.bark.net.BarkGateway
import agency.uxcode.bark.net.OkHttpGatewaySocketFactory
import agency.uxcode.bark.outbox.OutboxOutcome
import agency.uxcode.bark.outbox.OutboxService
import androidx.test.core.app.ApplicationProvider
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// BarkApp, the manifest's application, is not in the build yet.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatModelTest {

    @Test
    fun sentMessageIsStoredLocallyAndQueued() = runBlocking {
        val db = BarkDatabase.inMemory(ApplicationProvider.getApplicationContext())
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val dir = Files.createTempDirectory("chat").toFile()
        // Offline: the job stays in the queue.
        val outbox = OutboxService(db.money(), scope, settle = { OutboxOutcome.Done }, isOnline = { false })
        val deps = BarkDeps(
            dao = db.money(), outbox = outbox, repository = MoneyRepository(db.money()),
            attachmentsDir = dir, drafts = ChatDrafts(dir), ownerId = { "u1" }, employeeId = { null },
            displayName = { "Аня" }, roleText = { "" },
            notifications = NotificationsHub(scope, BarkGateway(scope, OkHttpGatewaySocketFactory(), accessToken = { null })),
            chats = ChatHub(scope, BarkGateway(scope, OkHttpGatewaySocketFactory(), accessToken = { null }), db.chats(), db.money()) { "u1" },
            calls = CallCenter(scope = scope),
        )
        val model = ChatModel(deps, "c1")
        model.draft = "  Ёлка  "
        model.send()

        val row = db.chats().messagesFlow("c1").first().single()
        assertEquals(listOf("Ёлка", "Аня", "u1"), listOf(row.body, row.authorName, row.ownerId))
        assertEquals(1, row.localState)
        assertEquals("chat.send", db.money().job(row.localId)?.kind)
        assertEquals("", model.draft)
        scope.cancel()
    }
}
