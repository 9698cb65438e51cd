/*
 * Wraps the accountable-money HTTP endpoints under /accountable in suspend functions that delegate
 * to ApiClient get and post. List endpoints are decoded as a ListSlice of the element type and
 * only its items are returned. Optional filters become query parameters only when they are
 * non-null, so a null argument leaves that filter out entirely. POST bodies are first encoded to a
 * JSON string with ApiClient.json, and the create, start and confirm calls also pass a
 * caller-supplied idempotency key to ApiClient.post.
 */
package agency.uxcode.bark.money

import agency.uxcode.bark.net.ApiClient
import kotlinx.serialization.Serializable

/** HTTP layer for the money features (issuing, claims, transfers). */
object MoneyService {

    /**
     * Decodes a single AccountableCard object directly, with no ListSlice wrapper.
     */
    suspend fun loadMyCard(): AccountableCard = ApiClient.get("/accountable/me", AccountableCard.serializer())

    /**
     * Takes no filters and returns only the items of the ListSlice response.
     */
    suspend fun loadCategories(): List<ExpenseCategory> =
        ApiClient.get("/accountable/categories", ListSlice.serializer(ExpenseCategory.serializer())).items

    /**
     * The body is encoded to JSON before posting. The caller owns the idempotency key, so a
     * retried create should pass the same key it used the first time.
     */
    suspend fun createClaim(body: ClaimBody, idempotencyKey: String): Claim =
        ApiClient.post("/accountable/claims", Claim.serializer(), agency.uxcode.bark.net.ApiClient.json.encodeToString(ClaimBody.serializer(), body), idempotencyKey)

    /**
     * Unlike createClaim, this post carries a body but no idempotency key.
     */
    suspend fun attachReceipt(claimId: String, body: ReceiptBody): Receipt =
        ApiClient.post("/accountable/claims/$claimId/receipts", Receipt.serializer(), agency.uxcode.bark.net.ApiClient.json.encodeToString(ReceiptBody.serializer(), body))

    /**
     * Posts with no body, so the claim id in the path is the only input.
     */
    suspend fun submitClaim(id: String): Claim =
        ApiClient.post("/accountable/claims/$id/submit", Claim.serializer())

    /**
     * Decodes into ClaimWithReceipts rather than Claim, so this is the call that yields a claim
     * together with its receipts.
     */
    suspend fun claim(id: String): ClaimWithReceipts =
        ApiClient.get("/accountable/claims/$id", ClaimWithReceipts.serializer())

    /** Cash issues. Scoped to one person only when [personId] is given. */
    suspend fun loadIssues(personId: String? = null): List<CashIssue> =
        ApiClient.get("/accountable/issues", ListSlice.serializer(CashIssue.serializer()),
            buildMap { if (personId != null) put("person_id", personId) }).items

    /** The claims register. [personId] null = all persons; [status] null = all. */
    suspend fun loadClaims(personId: String? = null, status: String? = null): List<Claim> =
        ApiClient.get("/accountable/claims", ListSlice.serializer(Claim.serializer()),
            buildMap {
                // Each filter is added on its own. For example, personId "p1" with status null
                // sends only person_id=p1.
                if (personId != null) put("person_id", personId)
                // When both arguments are null the map is empty and the full register is
                // requested.
                if (status != null) put("status", status)
            }).items

    /** The claims read as just their legal-entity id. */
    suspend fun loadClaimLegalEntities(personId: String? = null): List<ClaimLegalEntity> =
        ApiClient.get("/accountable/claims", ListSlice.serializer(ClaimLegalEntity.serializer()),
            buildMap { if (personId != null) put("person_id", personId) }).items

    /**
     * Follows the same pattern as createClaim: a JSON body plus a caller-held idempotency key.
     */
    suspend fun createRequest(body: CashRequestBody, idempotencyKey: String): CashRequest =
        ApiClient.post("/accountable/requests", CashRequest.serializer(), agency.uxcode.bark.net.ApiClient.json.encodeToString(CashRequestBody.serializer(), body), idempotencyKey)

    /**
     * Both box and status are optional and combine in the same way as the filters in loadClaims.
     */
    suspend fun loadRequests(box: String? = null, status: String? = null): List<CashRequest> =
        ApiClient.get("/accountable/requests", ListSlice.serializer(CashRequest.serializer()),
            buildMap {
                // Only a non-null box is sent as a query parameter.
                if (box != null) put("box", box)
                if (status != null) put("status", status)
            }).items

    /**
     * The method string is wrapped in CashRequestIssueBody, and it defaults to "cash" when the
     * caller omits it.
     */
    suspend fun issueRequest(id: String, method: String = "cash"): CashRequest =
        ApiClient.post("/accountable/requests/$id/issue", CashRequest.serializer(), agency.uxcode.bark.net.ApiClient.json.encodeToString(CashRequestIssueBody.serializer(), CashRequestIssueBody(method)))

    /**
     * The reason is sent inside a CashRequestRejectBody rather than as a query parameter.
     */
    suspend fun rejectRequest(id: String, reason: String): CashRequest =
        ApiClient.post("/accountable/requests/$id/reject", CashRequest.serializer(), agency.uxcode.bark.net.ApiClient.json.encodeToString(CashRequestRejectBody.serializer(), CashRequestRejectBody(reason)))

    /**
     * Posts with no body, in contrast to rejectClaim, which must carry a reason.
     */
    suspend fun acceptClaim(id: String): Claim =
        ApiClient.post("/accountable/claims/$id/accept", Claim.serializer())

    /**
     * The reason is wrapped in ClaimDecisionBody before encoding.
     */
    suspend fun rejectClaim(id: String, reason: String): Claim =
        ApiClient.post("/accountable/claims/$id/reject", Claim.serializer(), agency.uxcode.bark.net.ApiClient.json.encodeToString(ClaimDecisionBody.serializer(), ClaimDecisionBody(reason)))

    /** Accountable persons, optionally ordered by [order]. */
    suspend fun loadPersons(order: String? = null): List<AccountablePerson> =
        ApiClient.get("/accountable/persons", ListSlice.serializer(AccountablePerson.serializer()),
            buildMap { if (order != null) put("order", order) }).items

    /** Start a card-to-card transfer. */
    suspend fun startTransfer(body: TransferBody, idempotencyKey: String): Transfer =
        ApiClient.post("/accountable/transfers", Transfer.serializer(), agency.uxcode.bark.net.ApiClient.json.encodeToString(TransferBody.serializer(), body), idempotencyKey)

    /**
     * Passes no body, only the idempotency key, which is why the key is given as a named argument.
     */
    suspend fun confirmTransfer(id: String, idempotencyKey: String): Transfer =
        ApiClient.post("/accountable/transfers/$id/confirm", Transfer.serializer(), idempotencyKey = idempotencyKey)

    /**
     * The reason travels in a TransferDeclineBody, and this call passes no idempotency key.
     */
    suspend fun declineTransfer(id: String, reason: String): Transfer =
        ApiClient.post("/accountable/transfers/$id/decline", Transfer.serializer(), agency.uxcode.bark.net.ApiClient.json.encodeToString(TransferDeclineBody.serializer(), TransferDeclineBody(reason)))

    /** Card transfers, optionally filtered by [status]. */
    suspend fun loadTransfers(status: String? = null): List<Transfer> =
        ApiClient.get("/accountable/transfers", ListSlice.serializer(Transfer.serializer()),
            buildMap { if (status != null) put("status", status) }).items

    /** A claim reduced to its legal-entity id. */
    @Serializable
    data class ClaimLegalEntity(
        val legal_entity_id: String? = null,
    )
}
