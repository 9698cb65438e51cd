package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AcceptanceQueueModel
import agency.uxcode.bark.money.Claim

/**
 * Rejects the claim with the given reason through the acceptance queue model.
 */
suspend fun rejectClaim(
    model: AcceptanceQueueModel,
    claim: Claim,
    reason: String,
) {
    // The reason is passed exactly as given; this function does not check for blank input.
    model.reject(claim, reason)
}
