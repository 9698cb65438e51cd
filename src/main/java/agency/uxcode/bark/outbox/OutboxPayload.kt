package agency.uxcode.bark.outbox

import kotlinx.serialization.Serializable

/**
 * Discriminated outbox payloads. Each carries its `kind` string.
 * Optional fields default to `null` (or a fixed value) and are left out
 * of the encoded form while they hold that default.
 */
@Serializable
sealed interface OutboxPayload {
    /**
     * Getter-only with no backing field, so the serializer never writes or reads it; the
     * polymorphic type tag is the class serial name, not this value.
     */
    val kind: String

    @Serializable
    data class ChatSend(
        val localId: String,
        val chatId: String,
        val messageKind: String = "text",
        val body: String? = null,
        val replyToServerId: String? = null,
        val forwardOfServerId: String? = null,
    ) : OutboxPayload { override val kind: String get() = "chat.send" }

    /**
     * Amounts are whole kopecks in a Long, e.g. 1 234.50 rubles is 123450, so no fractional kopeck
     * can be held.
     */
    @Serializable
    data class ExpenseReport(
        val claimLocalId: String,
        val categoryId: String,
        val legalEntityId: String,
        val title: String,
        val amountKopecks: Long,
        val noReceipt: Boolean = false,
        val fiscal: Fiscal? = null,
        val spentAt: String? = null,
    ) : OutboxPayload {
        override val kind: String get() = "money.expense_report"
        @Serializable
        data class Fiscal(
            val fn: String? = null,
            val documentNumber: String? = null,
            val fiscalSign: String? = null,
            val sumKopecks: Long? = null,
            val atText: String? = null,
        )
    }

    @Serializable
    data class MoneyRequest(
        val localId: String,
        val categoryId: String,
        val amountKopecks: Long,
        val purpose: String,
        val siteId: String? = null,
    ) : OutboxPayload { override val kind: String get() = "money.request" }

    @Serializable
    data class TransferStart(
        val localId: String,
        val toPersonId: String,
        val amountKopecks: Long,
        val basis: String? = null,
    ) : OutboxPayload { override val kind: String get() = "money.transfer.start" }

    /**
     * Confirm and decline carry no localId; they act on a transferId the server has already
     * issued.
     */
    @Serializable
    data class TransferConfirm(val transferId: String) : OutboxPayload {
        override val kind: String get() = "money.transfer.confirm"
    }

    @Serializable
    data class TransferDecline(val transferId: String, val reason: String) : OutboxPayload {
        override val kind: String get() = "money.transfer.decline"
    }

    /**
     * point defaults to an empty StoredPoint rather than null, so a check-in without a fix still
     * holds a non-null point whose fields are all null.
     */
    @Serializable
    data class DutyCheckIn(
        val localId: String,
        val siteId: String,
        val postId: String? = null,
        /** Operator-facing site / post names carried with the payload; optional. */
        val siteName: String? = null,
        val postName: String? = null,
        /** GPS fix captured for the check-in; all-null by default. */
        val point: StoredPoint = StoredPoint(),
    ) : OutboxPayload { override val kind: String get() = "duty.check_in" }

    @Serializable
    data class DutyCheckOut(
        val localId: String,
        val shiftId: String? = null,
        /** GPS fix at check-out, like [DutyCheckIn]. */
        val point: StoredPoint = StoredPoint(),
    ) : OutboxPayload { override val kind: String get() = "duty.check_out" }

    @Serializable
    data class DutyPatrolMark(
        val localId: String,
        val tagCode: String,
        val shiftId: String? = null,
        /** GPS fix stamped at scan time. */
        val point: StoredPoint = StoredPoint(),
    ) : OutboxPayload { override val kind: String get() = "duty.patrol" }

    /**
     * Confirm for a duty action: [checkId] identifies the check being
     * confirmed, [point] is the accompanying GPS fix.
     */
    @Serializable
    data class DutyConfirm(
        val checkId: String,
        val point: StoredPoint = StoredPoint(),
    ) : OutboxPayload { override val kind: String get() = "duty.confirm" }

    /**
     * GPS fix with [lat]/[lon]/[accuracyM] kept as decimal strings rather
     * than `Double`. Every field is optional.
     */
    @Serializable
    data class StoredPoint(
        val lat: String? = null,
        val lon: String? = null,
        val accuracyM: String? = null,
        val deviceAt: String? = null,
    )
}
