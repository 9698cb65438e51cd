/*
 * Unit tests of the app's local database and DeviceStorage on Robolectric's app context. The first
 * checks that a new owner wipes the previous owner's claims, chats and stored files. The second
 * writes and reads through both DAOs, covering claim upserts, meta, the outbox and message
 * ordering.
 */
package agency.uxcode.bark.data

import agency.uxcode.bark.money.DeviceStorage
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BarkDatabaseTest {

    /**
     * Builds a claim for owner u1 with a fixed amount of 12 345 kopecks, where only localId and
     * state vary.
     */
    private fun claim(localId: String, state: Int) = ClaimRow(
        localId = localId, serverId = null, ownerId = "u1", state = state, amountKopecks = 12_345,
        title = "Бензин", categoryId = "c1", categoryTitle = null, legalEntityId = null, siteId = null,
        noReceipt = false, cashierTimeText = null, deviceTs = 1, serverTs = null, blockedReason = null,
    )

    private val chat = ChatRow("ch1", "u1", "group", "Пост", null, null, 0, null, null, 0, 2, false, null, false, 0, 1)

    /**
     * A message with a seq gets serverId s plus that seq, and one without a seq gets null.
     * searchText repeats the body, so a search can find a message by its localId.
     */
    private fun message(localId: String, seq: Long?, state: Int) = MessageRow(
        localId = localId, serverId = seq?.let { "s$it" }, chatId = "ch1", ownerId = "u1", seq = seq,
        kind = "text", authorUserId = "u1", authorName = null, body = "привет $localId", fileId = null,
        entity = null, entityId = null, createdAtServer = null, createdAtDevice = 10, editedAt = null,
        localState = state, failReason = null, transcript = null, attachName = null,
        searchText = "привет $localId", replyToServerId = null, replyPreview = null, replyAuthorName = null,
        forwardedFromChatId = null, forwardedAuthorName = null, isPinned = false,
    )

    /** The phone's data belongs to one employee; another signing in wipes it, and is remembered. */
    @Test
    fun anotherOwnerWipesThePreviousOnesData() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The database is in memory, so this test starts with no rows.
        val db = BarkDatabase.inMemory(context)
        val money = db.money()
        val dir = File(context.filesDir, "вложения").apply { mkdirs() }
        // The first owner on an empty phone wipes nothing, so adopt returns false.
        assertFalse(DeviceStorage.adopt(money, "u1", dir))
        money.saveClaim(claim("L1", MoneyOperationState.QUEUED))
        db.chats().upsertChat(chat)
        File(dir, "чек.jpg").writeText("снимок")
        // Adopting the same owner again keeps the claim, the chat and the file.
        assertFalse(DeviceStorage.adopt(money, "u1", dir))
        // A different owner makes adopt return true, and afterwards the claims, the chat row and
        // every file in the directory are gone.
        assertTrue(DeviceStorage.adopt(money, "u2", dir))
        assertEquals(emptyList<ClaimRow>(), money.claimsFlow("u1").first())
        assertNull(db.chats().chat("ch1"))
        assertEquals(emptyList<String>(), dir.list()!!.toList())
        // The new owner is now the one on record, so a repeat adopt wipes nothing.
        assertFalse(DeviceStorage.adopt(money, "u2", dir))
    }

    @Test
    fun barkDbOpensAndBothDaosWriteAndRead() = runBlocking {
        // Unlike the other test, this one opens the app's shared instance through
        // BarkDatabase.get.
        val db = BarkDatabase.get(ApplicationProvider.getApplicationContext())
        val money = db.money()
        // saveClaim is an upsert: the second save of one localId overwrites it.
        money.saveClaim(claim("L1", MoneyOperationState.QUEUED))
        money.saveClaim(claim("L1", MoneyOperationState.SENT))
        assertEquals(listOf(MoneyOperationState.SENT), money.claimsFlow("u1").first().map { it.state })
        money.putMeta(MetaRow("k", "1"))
        money.putMeta(MetaRow("k", "2"))
        assertEquals("2", money.meta("k"))
        // A job created at 5 is due when now is 5, but only for its own owner, so u2 gets none.
        money.enqueue(OutboxRow("j1", "u1", "money.request", "{}", createdAt = 5))
        assertEquals(1, money.pendingCountFlow("u1").first())
        assertEquals("j1", money.nextDueJob("u1", now = 5)?.id)
        assertNull(money.nextDueJob("u2", now = 5))

        val chats = db.chats()
        chats.upsertChat(chat)
        // m2 is written first but has no seq, so it still sorts after m1.
        chats.putMessage(message("m2", seq = null, state = MessageLocalState.FAILED))
        chats.putMessage(message("m1", seq = 3, state = MessageLocalState.AT_SERVER))
        // Messages without a seq come after the numbered ones.
        assertEquals(listOf("m1", "m2"), chats.messagesFlow("ch1").first().map { it.localId })
        // The failed m2 puts ch1 in the owner's list of failed chats.
        assertEquals(listOf("ch1"), chats.failedChatsFlow("u1").first())
        // Search looks in searchText, where only m2's text contains m2.
        assertEquals(listOf("m2"), chats.search("ch1", "m2").map { it.localId })
    }
}
