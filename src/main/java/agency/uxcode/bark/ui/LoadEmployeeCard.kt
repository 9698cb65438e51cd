/*
 * Fetches an employee card from the service into Compose state holders, toggling a loading flag
 * and storing readable error text.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.EmployeeCard
import agency.uxcode.bark.money.EmployeeCardService
import agency.uxcode.bark.net.BarkError

import androidx.compose.runtime.MutableState

/** Загрузить карточку сотрудника. */
suspend fun loadEmployeeCard(
    employeeId: String,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    card: MutableState<EmployeeCard?>,
) {
    загрузить(employeeId, loading, error, card)
}

/** Грузит карточку в [card]: [loading] — пока идёт запрос, при отказе его текст в [error]. */
internal suspend fun загрузить(
    employeeId: String,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    card: MutableState<EmployeeCard?>,
) {
    loading.value = true
    // Clearing the old error first keeps a stale message from lingering after a successful retry.
    error.value = null
    try {
        card.value = EmployeeCardService.card(employeeId)
    } catch (e: BarkError) {
        // On failure card keeps its previous value; only BarkError is caught, others propagate.
        error.value = e.humanText
    } finally {
        // Runs on every exit path, cancellation included, so loading is reset.
        loading.value = false
    }
}
