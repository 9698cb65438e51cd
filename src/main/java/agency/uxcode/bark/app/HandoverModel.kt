package agency.uxcode.bark.app

import agency.uxcode.bark.money.HandoverFlow
import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.money.MoneyInput
import agency.uxcode.bark.money.MoneyService
import agency.uxcode.bark.ui.HandoverState

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** State of one hand-over run: who, how much, where it stands, what the queue said. */
class HandoverModel(private val deps: BarkDeps) {

    var state by mutableStateOf(HandoverState())
        private set

    /** The typed amount as plain text; parsed when sending. */
    var amount by mutableStateOf("")

    /** Why the money is handed over; blank means none. */
    var basis by mutableStateOf("")

    /** Load the people and the free balance. */
    suspend fun load() {
        // Free balance is unreported money minus money already in transit out, floored at zero:
        // 500.00 unreported with 700.00 in transit gives 0, not -200.00. It stays null when there
        // is no balance row.
        val free = deps.dao.balance()?.let { it.notReported - it.inTransitOut }?.coerceAtLeast(0)
        val me = deps.employeeId()
        // A failed person load shows an empty list instead of an error. The owner is left out so
        // nobody can pick themselves.
        val persons = runCatching { MoneyService.loadPersons() }.getOrDefault(emptyList())
            .filter { it.employee_id != me }
            .map { dto -> HandoverState.Person(dto.id, dto.employee_name, уровень(dto.level)) }
        state = state.copy(people = persons, freeKopecks = free)
    }

    fun choose(person: HandoverState.Person) { state = state.copy(chosen = person) }
    fun explain(reason: String) { state = state.copy(problem = reason) }

    /** Send the handover to the queued route. */
    suspend fun send() {
        val person = state.chosen ?: return
        val sum = MoneyInput.kopecks(amount)
        // A missing, unparsable, zero or negative amount returns silently without setting a note.
        if (sum == null || sum <= 0) return
        state = state.copy(isSending = true, problem = null)
        val outcome = HandoverFlow.handOver(
            toPersonId = person.id, amountKopecks = sum, ownerId = deps.ownerId() ?: "",
            basis = basis.trim().ifBlank { null }, dao = deps.dao, outbox = deps.outbox,
        )
        // TooMuch replaces the shown free balance with the one the flow reports.
        state = when (outcome) {
            is HandoverFlow.Outcome.Queued -> state.copy(isSending = false, isSent = true)
            is HandoverFlow.Outcome.TooMuch -> state.copy(
                isSending = false, freeKopecks = outcome.freeKopecks,
                problem = "Больше свободного остатка отдать нельзя: у вас ${MoneyFormat.money(outcome.freeKopecks)}.",
            )
            else -> state.copy(isSending = false, problem = "Впишите сумму — без неё передавать нечего.")
        }
    }

    /** The hierarchy level as readable text. */
    private fun уровень(level: String): String = when (level) {
        "top" -> "выдаёт деньги"
        "field" -> "на объекте"
        "sector" -> "руководитель сектора"
        else -> "подотчётное лицо"
    }
}
