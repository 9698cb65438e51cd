/*
 * Drives OutboxService over an in-memory BarkDatabase, with a settle function supplied by each
 * test, so the outcome of every attempt is scripted. The first test returns Progress and then
 * Done, to show that a stored stage is passed to the next attempt. The second returns Refused
 * errors: a permanent refusal marks the row FAILED, while an offline one keeps it QUEUED for later
 * and publishes the reason through waitingReason.
 */
package agency.uxcode.bark.outbox

import agency.uxcode.bark.data.BarkDatabase
import agency.uxcode.bark.data.OutboxRow
import agency.uxcode.bark.data.OutboxState
import agency.uxcode.bark.net.BarkError
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutboxServiceTest {

    private val dao = BarkDatabase.inMemory(ApplicationProvider.getApplicationContext()).money()

    /**
     * Every row belongs to owner u1, which is the owner pendingCount is asked about.
     */
    private fun row(id: String, kind: String) = OutboxRow(id, "u1", kind, "{}", createdAt = 1)

    /**
     * Suspends until the pending count for u1 reaches n, and fails after five seconds.
     */
    private suspend fun pendingIs(outbox: OutboxService, n: Int) =
        withTimeout(5_000) { outbox.pendingCount("u1").first { it == n } }

    @Test
    fun rowGoesThroughProgressToDoneAndLeavesTheQueue() = runBlocking {
        // With a SupervisorJob, one failing child does not cancel the outbox's other work; each
        // test cancels the scope at its end.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val seen = mutableListOf<String?>()
        val outbox = OutboxService(dao, scope, settle = { job ->
            seen += job.progress
            if (job.progress == null) OutboxOutcome.Progress("""{"fileId":"f1"}""") else OutboxOutcome.Done
        }, isOnline = { true })
        outbox.enqueue(row("j1", "money.request"))
        pendingIs(outbox, 0)
        // The second run got the stage the first one stored.
        assertEquals(listOf(null, """{"fileId":"f1"}"""), seen)
        assertNull(outbox.waitingReason.value)
        scope.cancel()
    }

    @Test
    fun refusalsKeepTheRowAndTellWhy() = runBlocking {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val outbox = OutboxService(dao, scope, settle = { job ->
            OutboxOutcome.Refused(
                if (job.kind == "offline") BarkError("network_error", "сервер не ответил", unreachable = BarkError.Unreachable.OFFLINE)
                else BarkError("forbidden", "нельзя", httpStatus = 403),
            )
        }, isOnline = { true })
        outbox.enqueue(row("p", "refused"))
        // Polls the row every 10 ms, because a FAILED row stays in the table instead of leaving
        // the queue.
        withTimeout(5_000) { while (dao.job("p")?.state != OutboxState.FAILED) delay(10) }
        assertEquals("Нельзя", dao.job("p")?.lastErrorText)
        outbox.enqueue(row("t", "offline"))
        withTimeout(5_000) { outbox.waitingReason.first { it == BarkError.Unreachable.OFFLINE } }
        val waiting = dao.job("t")!!
        assertEquals(OutboxState.QUEUED to 1, waiting.state to waiting.attempts)
        // The offline row has one attempt recorded and a nextAttemptAt in the future, so it waits
        // for a later try instead of being retried at once.
        assertFalse(waiting.nextAttemptAt <= System.currentTimeMillis())
        // Both the failed row and the waiting row count as pending until p is cancelled.
        assertEquals(2, outbox.pendingCount("u1").first())
        assertEquals(true, outbox.cancel("p"))
        assertEquals(1, outbox.pendingCount("u1").first())
        scope.cancel()
    }
}
