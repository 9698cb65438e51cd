package agency.uxcode.bark.money

import agency.uxcode.bark.data.BalanceSnapshotRow
import agency.uxcode.bark.data.CategoryRow
import agency.uxcode.bark.data.ClaimRow
import agency.uxcode.bark.data.MetaRow
import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.data.MoneyOperationState
import agency.uxcode.bark.data.OutboxRow
import agency.uxcode.bark.data.OutboxState
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.net.BarkError
import agency.uxcode.bark.outbox.OutboxPayload
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Balance fields are copied one-to-one. serverTs and deviceTs both take the caller's now, so the
 * row never reads a clock itself.
 */
fun AccountableCard.toRow(now: Long): BalanceSnapshotRow = BalanceSnapshotRow(
    personId = id,
    issued = balance.issued,
    writtenOff = balance.written_off,
    confirmed = balance.confirmed,
    underReview = balance.under_review,
    rejected = balance.rejected,
    unconfirmedBalance = balance.unconfirmed_balance,
    notReported = balance.not_reported,
    inTransitOut = balance.in_transit_out,
    inTransitIn = balance.in_transit_in,
    companyOwes = balance.company_owes,
    explanation = balance.explanation,
    serverTs = now,
    deviceTs = now,
)

fun ExpenseCategory.toRow(): CategoryRow = CategoryRow(
    id = id,
    code = code,
    title = title,
    needsRecipient = needs_recipient,
    createsDebt = creates_debt,
    sortOrder = sort_order,
)

/** The read side of the money screen — what stays on-device between sheets. */
class MoneyRepository(private val dao: MoneyDao) {

  fun balance(): Flow<BalanceSnapshotRow?> = dao.balanceFlow()

  suspend fun categories(): List<CategoryRow> = dao.categories()

  /** Returns the user-readable reason when the server refused the refresh,
   *  null otherwise. The snapshot on file is never cleared by a failed
   *  refresh. */
  suspend fun refreshBalance(now: Long = System.currentTimeMillis(), ownerId: String? = null): String? =
    (refreshBalanceOutcome(now, ownerId) as? BalanceRefresh.Refused)?.text

  /** Refreshes what the card shows and reports whether the server answered
   *  at all: [BalanceRefresh.Missed] on a transient failure,
   *  [BalanceRefresh.Refused] otherwise. The snapshot on file is never
   *  cleared by a failed refresh. */
  suspend fun refreshBalanceOutcome(now: Long = System.currentTimeMillis(), ownerId: String? = null): BalanceRefresh =
    try {
      val card = MoneyService.loadMyCard()
      dao.saveBalance(card.toRow(now))
      // The claims are refreshed after the balance is saved; a claim failure
      // does not take the balance with it.
      if (ownerId != null) refreshClaims(ownerId, card.id, now)
      // Fresh is returned even when the claim refresh fails, because refreshClaims swallows its
      // BarkError.
      BalanceRefresh.Fresh
    } catch (e: BarkError) {
      // A transient error yields Missed with its unreachable flag. Any other kind yields Refused
      // with the error's human text.
      if (e.kind == BarkError.Kind.TRANSIENT) BalanceRefresh.Missed(e.unreachable)
      else BalanceRefresh.Refused(e.humanText)
    }

  /** Mirrors the server claims and their statuses into the local rows. */
  suspend fun refreshClaims(ownerId: String, personId: String, now: Long = System.currentTimeMillis()) {
    try {
      val claims = MoneyService.loadClaims(personId)

      // Several rows may share a server id: the one created on this device
      // is preferred over its "srv-" twin.
      val own = dao.claimsByServerIds(ownerId, claims.map { it.id })
        .groupBy { it.serverId }
        .mapValues { (serverId, rows) -> rows.firstOrNull { it.localId != "srv-$serverId" } ?: rows.first() }

      claims.forEach { server ->
        val mine = own[server.id]
        // An existing row keeps its other columns. Only status, amount, title, category title and
        // server time are taken from the server.
        val updated = mine?.copy(
          state = server.status.toStatusCode(),
          // A zero amount from the server keeps the local one.
          amountKopecks = server.amount.takeIf { it > 0 } ?: mine.amountKopecks,
          title = server.title.takeIf { it.isNotBlank() } ?: mine.title,
          categoryTitle = server.category_title ?: mine.categoryTitle,
          serverTs = DeviceMoment.millis(server.created_at) ?: mine.serverTs
        ) ?: ClaimRow(
          // A claim with no local row is stored under its server id.
          localId = "srv-${server.id}",
          serverId = server.id,
          ownerId = ownerId,
          state = server.status.toStatusCode(),
          amountKopecks = server.amount.takeIf { it > 0 },
          title = server.title,
          null,
          categoryTitle = server.category_title,
          null,
          null,
          false,
          null,
          deviceTs = DeviceMoment.millis(server.created_at) ?: now,
          serverTs = DeviceMoment.millis(server.created_at),
          blockedReason = null
        )
        dao.saveClaim(updated)
        // The local row now carries the server claim, so its "srv-" twin goes.
        if (mine != null && updated.localId != "srv-${server.id}") {
          // Only a device-created row absorbs the twin. When the chosen row is itself the "srv-"
          // row, nothing is dropped.
          dao.dropServerTwin("srv-${server.id}")
        }
      }
    } catch (e: BarkError) {
      // The claims on file stay as they are.
    }
  }

  /**
   * Any status not listed, including an unknown one, is stored as 2, the same as "submitted". No
   * server status maps to 1.
   */
  private fun String.toStatusCode(): Int = when (this) {
    "draft" -> MoneyOperationState.DRAFT_LOCAL; "submitted" -> MoneyOperationState.SENT; "accepted" -> MoneyOperationState.ACCEPTED
    "rejected" -> MoneyOperationState.REJECTED; "returned" -> MoneyOperationState.RETURNED; "reversed" -> MoneyOperationState.REVERSED
    else -> MoneyOperationState.SENT
  }

  suspend fun refreshCategories() {
    // Only active categories are kept. A failure leaves the old catalog in
    // Room — a stale catalog is better than an empty request sheet.
    try {
      val fresh = MoneyService.loadCategories().filter { it.is_active }
      // The fetch and filter run before the clear, so a failed fetch never reaches it. A
      // successful answer with no active categories leaves the catalog empty.
      dao.clearCategories()
      dao.insertCategories(fresh.map { it.toRow() })
    } catch (_: Exception) {
    }
  }

  /** Only the not-reported amount of the balance. */
  fun onHand(): Flow<Long?> = dao.balanceFlow().map { it?.notReported }

  fun pending(ownerId: String): Flow<Int> = dao.pendingCountFlow(ownerId)

  /** Pending requests addressed to me. A single fetch, not a live flow;
   *  0 when the fetch fails. */
  suspend fun incomingRequestCount(): Int = try { MoneyService.loadRequests("incoming", "pending").size } catch (_: Throwable) { 0 }

  /** Pending transfers addressed to me, without those this device has
   *  already queued a confirm or decline job for. */
  suspend fun incomingTransfers(ownerId: String?): List<Transfer> {
    // Without a balance snapshot there is no person to match, and the server is not asked.
    val myPersonId = dao.balance()?.personId ?: return emptyList()
    // Transfer ids of the queued confirm/decline jobs.
    val decidedIds = ownerId?.let {
      // Jobs whose payload does not parse or has no transferId exclude nothing. A null ownerId
      // excludes nothing either.
      dao.allJobs(it)
        .filter { r -> r.kind == "money.transfer.confirm" || r.kind == "money.transfer.decline" }
        .mapNotNull { r ->
          ((runCatching { ApiClient.json.parseToJsonElement(r.payload) }.getOrNull()
            as? JsonObject)?.get("transferId") as? JsonPrimitive)?.content
        }.toSet()
    }.orEmpty()
    return runCatching { MoneyService.loadTransfers("pending") }.getOrDefault(emptyList())
      .filter { it.to_person_id == myPersonId && it.id !in decidedIds }
  }

  /** Own request activity: requests awaiting a confirmation on the server
   *  ([awaiting]), request jobs still queued on this device ([queued]) and
   *  those that failed to sync ([failed]/[failedKopecks]). [totalKopecks]
   *  is the awaiting plus the queued amount. */
  suspend fun myRequests(ownerId: String): MyRequests {
    val remote = runCatching { MoneyService.loadRequests("mine", "pending") }.getOrDefault(emptyList())
    val jobs = dao.allJobs(ownerId).filter { it.kind == "money.request" }
    // Only state 2 counts as failed. Every other state, including one in progress, counts as
    // queued.
    val (failedRows, queuedRows) = jobs.partition { it.state == OutboxState.FAILED }
    // Failed jobs count in failed but not in totalKopecks. For example, remote requests of 1000
    // and 500 plus a queued job of 300 give 1800, whatever the failed jobs hold.
    return MyRequests(
      awaiting = remote.size,
      queued = queuedRows.size,
      failed = failedRows.size,
      failedReason = failedRows.firstOrNull()?.lastErrorText,
      failedKopecks = failedRows.sumAmounts(),
      totalKopecks = remote.sumOf { it.amount } + queuedRows.sumAmounts()
    )
  }

  data class MyRequests(
    val awaiting: Int,
    val queued: Int,
    val failed: Int,
    val failedReason: String?,
    val failedKopecks: Long,
    val totalKopecks: Long
  ) {
    val count: Int get() = awaiting + queued + failed
  }

  /**
   * A payload that does not decode as a money request adds 0 to the sum.
   */
  private fun List<OutboxRow>.sumAmounts(): Long = sumOf { row ->
    runCatching { ApiClient.json.decodeFromString(OutboxPayload.MoneyRequest.serializer(), row.payload).amountKopecks }
      .getOrDefault(0L)
  }

  suspend fun lastCategory(): CategoryRow? {
    val id = dao.meta(LAST_CATEGORY) ?: return null
    // A remembered id that is no longer in the catalog falls back to the first category. With
    // nothing remembered the result is null, even when the catalog has rows.
    return dao.categories().firstOrNull { it.id == id } ?: dao.categories().firstOrNull()
  }

  suspend fun rememberCategory(id: String) {
    dao.putMeta(MetaRow(LAST_CATEGORY, id))
  }

  /** Which legal entity to submit a claim and a request under: taken from
   *  the person's own issues or, failing that, from their claims, and
   *  remembered. `null` if neither names one. */
  suspend fun legalEntity(): String? {
    // A remembered entity is returned without any server call.
    dao.meta(LEGAL_ENTITY)?.let { return it }
    val personId = dao.balance()?.personId
    val fromIssue = runCatching { MoneyService.loadIssues(personId) }.getOrNull()
    val id = fromIssue?.firstNotNullOfOrNull { it.legal_entity_id }
      ?: runCatching { MoneyService.loadClaimLegalEntities(personId) }.getOrNull()
        ?.firstNotNullOfOrNull { it.legal_entity_id }
      ?: return null
    // Only a found id is stored, so a null result makes the next call ask the server again.
    return rememberLegalEntity(id)
  }

  private suspend fun rememberLegalEntity(id: String): String {
    dao.putMeta(MetaRow(LEGAL_ENTITY, id))
    return id
  }

  private companion object {
    const val LAST_CATEGORY = "last_category"
    const val LEGAL_ENTITY = "legal_entity"
  }
}
