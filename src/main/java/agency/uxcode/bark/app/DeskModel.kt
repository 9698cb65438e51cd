package agency.uxcode.bark.app

import agency.uxcode.bark.money.AccountablePerson
import agency.uxcode.bark.money.MoneyService
import agency.uxcode.bark.money.PayoutsService
import agency.uxcode.bark.net.BarkError
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * State for the Desk: the listed persons and the badge counts.
 */
class DeskModel {
    /** Desk rows as loaded for the current order. */
    var persons by mutableStateOf<List<AccountablePerson>>(emptyList())
        private set

    var isLoading by mutableStateOf(true)
        private set

    /** The human failure text of the last persons load, or null. */
    var problem by mutableStateOf<String?>(null)
        private set

    /** Submitted claims count; null when not loaded or the load failed. */
    var queueCount by mutableStateOf<Int?>(null)
        private set

    /** Pending payouts count; null when not loaded or the load failed. */
    var payoutsCount by mutableStateOf<Int?>(null)
        private set

    /** Pending incoming requests count; null when not loaded or the load failed. */
    var requestsCount by mutableStateOf<Int?>(null)
        private set

    /** The sort order used for the last load. */
    var order by mutableStateOf("age")
        private set

    suspend fun load(
        order: String = this.order,
        mayAcceptClaims: Boolean = false,
        mayMarkPayouts: Boolean = false,
        mayDecideRequests: Boolean = false,
    ) {
        // The order is recorded before loading, so a failed load still keeps it for the next
        // default call.
        this.order = order
        isLoading = true
        try {
            persons = MoneyService.loadPersons(order)
            problem = null
        } catch (e: BarkError) {
            problem = e.humanText
        } finally {
            // Cleared before the badge loads, so the list shows while counts are still fetching.
            isLoading = false
        }
        // A count whose flag is false keeps its previous value rather than being reset to null.
        if (mayDecideRequests) {
            requestsCount = try {
                MoneyService.loadRequests(
                    "incoming",
                    "pending",
                ).size
            } catch (e: BarkError) {
                // A failed count becomes null instead of failing the whole load.
                null
            }
        }
        if (mayMarkPayouts) {
            payoutsCount = try {
                PayoutsService.pending().items.size
            } catch (e: BarkError) {
                null
            }
        }
        if (!mayAcceptClaims) return
        queueCount = try {
            MoneyService.loadClaims(
                status = "submitted",
            ).size
        } catch (e: BarkError) {
            null
        }
    }
}
