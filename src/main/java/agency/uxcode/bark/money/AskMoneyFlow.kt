package agency.uxcode.bark.money

import agency.uxcode.bark.data.CategoryRow
import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.data.OutboxRow
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.outbox.OutboxPayload
import agency.uxcode.bark.outbox.OutboxService
import java.util.UUID

/**
 * The employee asks for money against a category: a positive amount is written as a
 * `MoneyRequest` outbox row, nothing else happens here.
 */
object AskMoneyFlow {

    sealed interface Outcome {
        /** The outbox row went in — carries the job id of the queued row. */
        data class Queued(
            val jobId: String,
        ) : Outcome

        /** A zero (or negative) ask queues nothing. */
        data object NothingToAsk : Outcome
    }

    /**
     * Files the ask into the outbox. An empty trimmed [purpose] falls back to the category title.
     */
    suspend fun ask(
        amountKopecks: Long,
        category: CategoryRow,
        purpose: String,
        ownerId: String,
        siteId: String? = null,
        dao: MoneyDao,
        outbox: OutboxService,
        now: Long = System.currentTimeMillis(),
    ): Outcome {
        // Zero or negative amounts return before any id is made or anything is enqueued.
        if (amountKopecks <= 0L) return Outcome.NothingToAsk

        val cleanPurpose = purpose.trim()
        // This id keys the outbox row and is what Queued reports back to the caller.
        val jobId = UUID.randomUUID().toString()
        // Separate id for the request itself, carried in the payload.
        val requestId = UUID.randomUUID().toString()
        // The category id goes into categoryId, and a whitespace-only purpose takes the category
        // title.
        val request =
            OutboxPayload.MoneyRequest(
                localId = requestId,
                categoryId = category.id,
                amountKopecks = amountKopecks,
                purpose = cleanPurpose.ifEmpty { category.title },
                siteId = siteId,
            )
        // Enqueued under the given owner.
        outbox.enqueue(
            OutboxRow(
                id = jobId,
                ownerId = ownerId,
                kind = request.kind,
                payload =
                    ApiClient.json.encodeToString(
                        OutboxPayload.MoneyRequest.serializer(),
                        request,
                    ),
                createdAt = now,
            ),
        )
        // Queued only means the row was handed to the outbox; this flow sends nothing over the
        // network itself.
        return Outcome.Queued(jobId)
    }
}
