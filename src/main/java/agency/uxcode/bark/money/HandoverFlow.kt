package agency.uxcode.bark.money

import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.data.OutboxRow
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.outbox.OutboxPayload
import agency.uxcode.bark.outbox.OutboxService
import kotlinx.serialization.KSerializer
import java.util.UUID

/**
 * The pure orchestration of the handover action: the cash physically moved to the spotter.
 * Enqueue the `transfer.start` command in the outbox and return; math doesn't touch the balance.
 *
 * The cached balance is trusted for the pre-check: a stale cache may say "too much" when the true
 * balance grew.
 *
 * All suspending: the transactional write goes through `OutboxService.enqueue`.
 */
object HandoverFlow {

    sealed interface Outcome {
        data object NothingToHandOver : Outcome
        /** `freeKopecks` — the real free amount left. */
        data class TooMuch(val freeKopecks: Long) : Outcome
        data class Queued(val jobId: String) : Outcome
    }

    /**
     * Enqueue a `transfer.start` handing `amountKopecks` to `toPersonId`. [Outcome.NothingToHandOver] for
     * a non-positive amount, [Outcome.TooMuch] when the cached free balance is exceeded, otherwise
     * [Outcome.Queued] with the outbox client id.
     */
    suspend fun handOver(
        toPersonId: String,
        amountKopecks: Long,
        ownerId: String,
        basis: String? = null,
        dao: MoneyDao,
        outbox: OutboxService,
        now: Long = System.currentTimeMillis(),
    ): Outcome {
        // Zero or negative amounts return before the balance is read or anything is enqueued.
        if (amountKopecks <= 0) return Outcome.NothingToHandOver
        val snap = dao.balance()
        // Free balance is notReported minus inTransitOut, and an amount equal to it is accepted.
        // For example, with 100000 not reported, 30000 in transit and 80000 requested, the result
        // is TooMuch(70000).
        if (snap != null && amountKopecks > snap.notReported - snap.inTransitOut) {
            // Refuse immediately when the cached free balance is exceeded; without a snapshot the command goes through.
            return Outcome.TooMuch(snap.notReported - snap.inTransitOut)
        }
        // The outbox client id and the transfer's localId are two separate random ids,
        // and only the client id is returned.
        val cid = UUID.randomUUID().toString()
        val payload = OutboxPayload.TransferStart(
            localId = UUID.randomUUID().toString(),
            toPersonId = toPersonId,
            amountKopecks = amountKopecks,
            basis = basis,
        )
        outbox.enqueue(
            OutboxRow(
                id = cid, ownerId = ownerId, kind = payload.kind,
                payload = ApiClient.json.encodeToString(OutboxPayload.TransferStart.serializer(), payload),
                createdAt = now,
            ),
        )
        return Outcome.Queued(cid)
    }
    /** Confirm and decline only enqueue the command and return the outbox client id. */
    suspend fun confirm(transferId: String, ownerId: String, dao: MoneyDao, outbox: OutboxService, now: Long = System.currentTimeMillis()): String =
        enqueueOne(ownerId, outbox, now, OutboxPayload.TransferConfirm(transferId), OutboxPayload.TransferConfirm.serializer())

    suspend fun decline(
        transferId: String, reason: String, ownerId: String, dao: MoneyDao, outbox: OutboxService, now: Long = System.currentTimeMillis(),
    ): String = enqueueOne(ownerId, outbox, now, OutboxPayload.TransferDecline(transferId, reason), OutboxPayload.TransferDecline.serializer())

    private suspend fun <T : OutboxPayload> enqueueOne(
        ownerId: String,
        outbox: OutboxService,
        now: Long,
        payload: T,
        serializer: KSerializer<T>,
    ): String {
        // Each call gets a new client id, so nothing here ties a repeated confirm or decline to an
        // earlier one.
        val cid = UUID.randomUUID().toString()
        // Positional arguments follow the order of the named call in handOver: id, ownerId,
        // kind, payload, createdAt.
        outbox.enqueue(OutboxRow(cid, ownerId, payload.kind, ApiClient.json.encodeToString(serializer, payload), now))
        return cid
    }
}
