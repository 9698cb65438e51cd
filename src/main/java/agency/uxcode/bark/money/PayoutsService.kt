/*
 * Suspending calls to the payout endpoints through ApiClient: list pending payouts, record a
 * payment, fetch an employee's transfer requisites, each response decoded with its serializer.
 */
package agency.uxcode.bark.money

import agency.uxcode.bark.net.ApiClient

object PayoutsService {

    suspend fun pending(year: Int? = null, month: Int? = null): PendingPayouts = ApiClient.get(
        "/payouts/pending",
        PendingPayouts.serializer(),
        buildMap {
            // A null year or month is left out of the query entirely.
            if (year != null) put("year", year.toString())
            if (month != null) put("month", month.toString())
        },
    )

    /**
     * The body is encoded with ApiClient's own json instance before posting, with the caller's
     * idempotency key.
     */
    suspend fun markPaid(body: PayoutFactBody, idempotencyKey: String): PayoutFact = ApiClient.post(
        "/payouts/facts",
        PayoutFact.serializer(),
        ApiClient.json.encodeToString(PayoutFactBody.serializer(), body),
        idempotencyKey = idempotencyKey,
    )

    suspend fun requisites(employeeId: String): TransferRequisites = ApiClient.get(
        "/payouts/$employeeId/requisites",
        TransferRequisites.serializer(),
    )
}
