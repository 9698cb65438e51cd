package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AcceptanceQueueModel
import agency.uxcode.bark.money.Claim

/**
 * Accepts the claim through the acceptance queue model.
 */
suspend fun acceptClaim(
    model: AcceptanceQueueModel,
    claim: Claim,
) {
    // Nothing is caught here, so a failed accept propagates to the calling coroutine.
    model.accept(claim)
}
