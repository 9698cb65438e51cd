package agency.uxcode.bark.money

import agency.uxcode.bark.capture.ReceiptScan
import agency.uxcode.bark.data.ClaimRow
import agency.uxcode.bark.data.FingerprintRow
import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.data.MoneyOperationState
import agency.uxcode.bark.data.OutboxRow
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.outbox.OutboxPayload
import agency.uxcode.bark.outbox.OutboxService
import kotlinx.serialization.encodeToString
import java.io.File
import java.util.UUID

/**
 * The report orchestration. A scanned receipt either saves a **draft** (any required
 * thing is still missing) or converts to **one** outbox item.
 */
object ReportFlow {

    /**
     * Captures one expense as a queued report, or as a draft that says exactly what is
     * missing.
     *
     * @param scan the read fiscal code, or null when the photo didn't carry one.
     * @param photo the shot, or null when there is no receipt.
     * @param categoryId chosen category.
     * @param legalEntityId the legal entity id, or null before one is known.
     * @param spentAt ISO-8601 capture time; only used when there's no cashier time.
     */
    suspend fun report(
        scan: ReceiptScan?,
        photo: ByteArray?,
        ownerId: String,
        categoryId: String?,
        categoryTitle: String?,
        legalEntityId: String?,
        title: String,
        manualAmountKopecks: Long? = null,
        spentAt: String? = null,
        dao: MoneyDao,
        outbox: OutboxService,
        attachmentsDir: File,
        now: Long = System.currentTimeMillis(),
    ): ReportOutcome {
        // Only a Receipt scan yields a code. A sum read from the code wins over
        // manualAmountKopecks, which is used only when there is no code or it carries no sum.
        val code = (scan as? ReceiptScan.Receipt)?.code
        val amount = code?.sumKopecks ?: manualAmountKopecks

        // the same receipt scanned twice is reported as a duplicate
        val fingerprint = code?.fingerprint
        // The duplicate check runs before anything is written. A repeat scan creates no claim,
        // stores no photo and queues nothing.
        if (fingerprint != null) {
            val seen = dao.fingerprint(fingerprint)
            if (seen != null) {
                return ReportOutcome.Duplicate(
                    firstSeenAt = seen.firstSeenDeviceTs,
                    title = seen.claimTitle,
                    claimLocalId = seen.claimLocalId,
                )
            }
        }

        val claimLocalId = UUID.randomUUID().toString()
        // The reasons are always added in this order: amount, category, legal entity.
        val missing = buildList {
            // A zero or negative amount counts as missing, the same as null.
            if (amount == null || amount <= 0) add(Missing.AMOUNT)
            if (categoryId == null) add(Missing.CATEGORY)
            if (legalEntityId == null) add(Missing.LEGAL_ENTITY)
        }

        // keep attachment storage within its limits before writing a new photo
        if (photo != null) DeviceStorage.enforce(dao, ownerId, attachmentsDir)
        // The photo is stored under the claim's id, so completeDraft can find it again through
        // attachmentName without keeping the name on the claim.
        val attachmentName = photo?.let {
            val name = attachmentName(claimLocalId)
            attachmentsDir.mkdirs()
            File(attachmentsDir, name).writeBytes(it)
            name
        }

        // State is 1 only when nothing is missing, and 0 otherwise. blockedReason is null exactly
        // when state is 1.
        val claim = ClaimRow(
            localId = claimLocalId,
            serverId = null,
            ownerId = ownerId,
            state = if (missing.isEmpty()) MoneyOperationState.QUEUED else MoneyOperationState.DRAFT_LOCAL,
            amountKopecks = amount,
            title = title,
            categoryId = categoryId,
            categoryTitle = categoryTitle,
            legalEntityId = legalEntityId,
            siteId = null,
            noReceipt = photo == null,
            cashierTimeText = code?.cashierTime?.text,
            deviceTs = now,
            serverTs = null,
            blockedReason = missing.joinToString(", ").ifEmpty { null },
            fiscalRaw = code?.raw,
        )
        // The claim is saved before the fingerprint, so a receipt that only made a draft is still
        // remembered. A re-scan then reports a duplicate pointing at that draft instead of making
        // a second claim.
        dao.saveClaim(claim)
        // remember the fingerprint so a re-scan is reported as a duplicate
        if (fingerprint != null) {
            dao.rememberFingerprint(
                FingerprintRow(
                    fingerprint = fingerprint,
                    claimLocalId = claimLocalId,
                    claimTitle = title,
                    amountKopecks = amount,
                    cashierTimeText = code?.cashierTime?.text,
                    firstSeenDeviceTs = now,
                ),
            )
        }

        // no outbox entry on this branch
        if (missing.isNotEmpty()) return ReportOutcome.Draft(claimLocalId, missing)

        // Every entry in missing is ruled out on this path, so category, legal entity and amount
        // are all non-null here.
        val payload = OutboxPayload.ExpenseReport(
            claimLocalId = claimLocalId,
            categoryId = categoryId!!,
            legalEntityId = legalEntityId!!,
            title = title,
            amountKopecks = amount!!,
            noReceipt = photo == null,
            fiscal = code?.let { fiscalOf(it) },
            // the cashier's day, when known, is the expense's date
            spentAt = code?.cashierTime?.isoDay ?: spentAt,
        )
        val item = OutboxRow(
            id = UUID.randomUUID().toString(),
            ownerId = ownerId,
            kind = payload.kind,
            payload = ApiClient.json.encodeToString(payload),
            createdAt = now,
            attachName = attachmentName,
        )
        // The claim row is already saved when its outbox item is enqueued.
        outbox.enqueue(item)
        return ReportOutcome.Queued(claimLocalId, item.id)
    }

    /**
     * The deferred half of reporting. Re-derives what's still missing and only enqueues
     * once the draft is complete.
     */
    suspend fun completeDraft(
        claimLocalId: String,
        amountKopecks: Long?,
        dao: MoneyDao,
        outbox: OutboxService,
        attachmentsDir: File,
        legalEntityId: String? = null,
        categoryId: String? = null,
        now: Long = System.currentTimeMillis(),
    ): ReportOutcome {
        // A claim that no longer exists comes back as a Draft with its own reason rather than an
        // error.
        val claim = dao.claim(claimLocalId)
            ?: return ReportOutcome.Draft(claimLocalId, listOf("операции больше нет"))
        // Arguments override the stored values, and null keeps the stored one.
        val amount = amountKopecks ?: claim.amountKopecks
        val category = categoryId ?: claim.categoryId
        val organization = legalEntityId ?: claim.legalEntityId
        val missing = buildList {
            if (amount == null || amount <= 0) add(Missing.AMOUNT)
            if (category == null) add(Missing.CATEGORY)
            if (organization == null) add(Missing.LEGAL_ENTITY)
        }

        if (missing.isNotEmpty()) {
            // Partial progress is kept, but status is left unchanged.
            dao.saveClaim(
                claim.copy(
                    amountKopecks = amount,
                    categoryId = category,
                    legalEntityId = organization,
                    blockedReason = missing.joinToString(", "),
                ),
            )
            return ReportOutcome.Draft(claimLocalId, missing)
        }

        // The completed claim is saved before it is enqueued.
        dao.saveClaim(
            claim.copy(
                state = MoneyOperationState.QUEUED,
                amountKopecks = amount,
                categoryId = category,
                legalEntityId = organization,
                blockedReason = null,
            ),
        )

        val attachmentName = attachmentName(claimLocalId)
        // Fiscal data is re-parsed from the stored raw code. spentAt has no fallback here, so it
        // is null when the code has no cashier time.
        val code = claim.fiscalRaw?.let(FiscalCodeParser::parse)
        val payload = OutboxPayload.ExpenseReport(
            claimLocalId = claimLocalId,
            categoryId = category!!,
            legalEntityId = organization!!,
            title = claim.title,
            amountKopecks = amount!!,
            noReceipt = claim.noReceipt,
            fiscal = code?.let { fiscalOf(it) },
            spentAt = code?.cashierTime?.isoDay,
        )
        val item = OutboxRow(
            id = UUID.randomUUID().toString(),
            ownerId = claim.ownerId,
            kind = payload.kind,
            payload = ApiClient.json.encodeToString(payload),
            createdAt = now,
            // the file may be absent (manual entry never had one); don't reference it then
            attachName = attachmentName.takeIf { File(attachmentsDir, attachmentName).exists() },
        )
        outbox.enqueue(item)
        return ReportOutcome.Queued(claimLocalId, item.id)
    }

    private fun fiscalOf(code: FiscalCode) = OutboxPayload.ExpenseReport.Fiscal(
        fn = code.fn,
        documentNumber = code.documentNumber,
        fiscalSign = code.fiscalSign,
        sumKopecks = code.sumKopecks,
        atText = code.cashierTime?.iso,
    )

    /** The file name a claim's photo is stored under. */
    fun attachmentName(claimLocalId: String) = "$claimLocalId.jpg"

    /** The reasons a draft isn't complete yet. */
    object Missing {
        /**
         * These strings are user-facing as written and are stored joined with ", ".
         */
        const val AMOUNT = "нет суммы, финотдел это не видит"
        const val CATEGORY = "не выбрана категория"
        const val LEGAL_ENTITY = "ждём, пока подтянется юрлицо"
    }
}
