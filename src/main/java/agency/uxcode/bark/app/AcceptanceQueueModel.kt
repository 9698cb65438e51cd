/*
 * Holds Compose state for a queue of submitted claims. `load` fetches them through MoneyService,
 * and `accept` or `reject` send one decision and then drop that claim from the local list. Any
 * BarkError becomes `problem` text, and a success sets the `done` message.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.money.Claim
import agency.uxcode.bark.money.MoneyService
import agency.uxcode.bark.net.BarkError
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class AcceptanceQueueModel {
    var claims by mutableStateOf<List<Claim>>(emptyList()); private set
    /**
     * Starts true, so the screen shows loading until the first `load` finishes.
     */
    var isLoading by mutableStateOf(true); private set
    /**
     * Id of the claim being decided; while set, further accept or reject calls return at once.
     */
    var busyId by mutableStateOf<String?>(null); private set
    var problem by mutableStateOf<String?>(null); private set
    var done by mutableStateOf<String?>(null); private set

    suspend fun load() {
        isLoading = true
        try { claims = MoneyService.loadClaims(status = "submitted"); problem = null }
        catch (e: BarkError) { problem = e.humanText }
        finally { isLoading = false }
    }

    suspend fun accept(claim: Claim) {
        if (busyId != null) return
        busyId = claim.id; problem = null
        try {
            MoneyService.acceptClaim(claim.id)
            // On success, the claim is removed locally instead of being reloaded; on failure it
            // stays listed.
            claims = claims.filterNot { it.id == claim.id }
            done = "${claim.person_name ?: "У человека"} — остаток уменьшился на эту сумму."
        } catch (e: BarkError) { problem = e.humanText }
        finally { busyId = null }
    }

    suspend fun reject(claim: Claim, reason: String) {
        // A blank reason returns silently without setting `problem`.
        if (busyId != null || reason.isBlank()) return
        busyId = claim.id; problem = null
        try {
            MoneyService.rejectClaim(claim.id, reason)
            claims = claims.filterNot { it.id == claim.id }
            done = "${claim.person_name ?: "Человек"} увидит причину и сможет отчитаться заново."
        } catch (e: BarkError) { problem = e.humanText }
        finally { busyId = null }
    }
}
