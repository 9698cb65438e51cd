package agency.uxcode.bark.app

import agency.uxcode.bark.data.MoneyOperationState
import agency.uxcode.bark.data.OutboxRow
import agency.uxcode.bark.data.OutboxState
import agency.uxcode.bark.money.MoneyInput
import agency.uxcode.bark.money.ReportFlow
import agency.uxcode.bark.money.ReportOutcome
import agency.uxcode.bark.ui.OperationView

import android.graphics.BitmapFactory

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import java.io.File

/** Model behind the detail screen. Reads the row and its outbox job, turns
 *  the user's amount text into kopecks and completes the draft, and retries
 *  or removes the queued job. */
class OperationModel(private val deps: BarkDeps) {
    /**
     * Stays null until load finds the row, and goes back to null when it is gone.
     */
    var operation: OperationView? by mutableStateOf(null)
        private set

    /** A user-facing message about the last action, or null. */
    var problem: String? by mutableStateOf(null)
        private set

    suspend fun load(localId: String) {
        val row = deps.dao.claim(localId)
        if (row == null) { operation = null; return }
        val state = MoneyHomeViewModel.statusOf(row.state)
        // State 7 counts as failed by itself; otherwise ask the outbox job.
        val failed = row.state == MoneyOperationState.FAILED || jobStateFailed(row.localId)
        val image = снимокЧека(row.localId)
        // The remote file id is only passed on when there is no local image.
        val keptPreview = if (снимокЧека(row.localId) != null) null else row.receiptFileId
        operation = OperationView(
            localId = row.localId,
            title = row.title,
            categoryTitle = row.categoryTitle,
            amountKopecks = row.amountKopecks,
            status = state,
            deviceTs = row.deviceTs,
            cashierTimeText = row.cashierTimeText,
            blockedReason = row.blockedReason,
            canComplete = row.state == MoneyOperationState.DRAFT_LOCAL,
            canRetry = failed,
            receipt = image,
            receiptFileId = keptPreview,
        )
    }

    private fun снимокЧека(localId: String): ImageBitmap? {
        val file = File(deps.attachmentsDir, ReportFlow.attachmentName(localId))
        if (!file.exists()) return null
        // An unreadable or undecodable file yields null instead of throwing, so the screen shows
        // no preview.
        return runCatching {
            BitmapFactory.decodeFile(file.absolutePath)?.asImageBitmap()
        }.getOrNull()
    }

    /** Parses the amount text into kopecks and completes the draft; an
     *  unreadable or non-positive amount only sets a problem. */
    suspend fun complete(localId: String, amountText: String) {
        val kopecks = MoneyInput.kopecks(amountText)
        // Zero and negative amounts are rejected the same way as unparsable text.
        if (kopecks == null || kopecks <= 0) {
            problem = "Не разобрал сумму. Напишите цифрами, например 2 905,50."
            return
        }
        val outcome = ReportFlow.completeDraft(
            claimLocalId = localId,
            amountKopecks = kopecks,
            dao = deps.dao,
            outbox = deps.outbox,
            attachmentsDir = deps.attachmentsDir,
            categoryId = deps.repository.lastCategory()?.id,
            legalEntityId = deps.repository.legalEntity(),
        )
        // A Draft outcome lists its missing fields, for example "category, legal entity"; any
        // other outcome clears the message.
        problem = if (outcome is ReportOutcome.Draft) outcome.missing.joinToString(", ") else null
        load(localId)
    }

    /** Asks the outbox to send this operation's job again right away. */
    suspend fun retry(localId: String) {
        val job = job(localId)
        if (job == null) {
            problem = "Отправлять нечего: задание уже снято с очереди."
            return
        }
        deps.outbox.retryNow(job.id)
        problem = null
        load(localId)
    }

    /** Cancels this operation's outbox job and deletes its attachment and its
     *  row. A job the outbox refuses to cancel is left in place. */
    suspend fun remove(localId: String) {
        val job = job(localId)
        if (job == null) {
            problem = "Удалять нечего: задание уже снято с очереди."
            return
        }
        val cancelled = deps.outbox.cancel(job.id)
        if (!cancelled) {
            problem = "Задание уже уходит на сервер, удалить его нельзя."
            return
        }
        // The attachment is deleted only after a successful cancel, so a job still being sent
        // keeps its file. The delete result is ignored.
        job.attachName?.let { File(deps.attachmentsDir, it).delete() }
        deps.dao.dropClaim(localId)
        problem = null
        load(localId)
    }

    private suspend fun job(localId: String): OutboxRow? {
        val owner = deps.ownerId() ?: return null
        // Picks the first job of the current owner whose payload contains the id. Without an owner
        // id this is null, so retry and remove report that nothing is queued.
        return deps.dao.allJobs(owner).firstOrNull { it.payload.contains(localId) }
    }

    /**
     * Only job state 2 counts as failed; no job at all means not failed.
     */
    private suspend fun jobStateFailed(localId: String): Boolean =
        job(localId)?.state == OutboxState.FAILED
}
