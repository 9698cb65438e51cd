package agency.uxcode.bark.app

import agency.uxcode.bark.money.HandoverFlow
import kotlinx.coroutines.delay

/** Принять передачу. */
internal suspend fun MoneyHomeViewModel.acceptTransfer(id: String, owner: String) {
    HandoverFlow.confirm(id, owner, dao, outbox)
    // The handled transfer leaves the list locally before refresh runs, so it vanishes at once.
    state = state.copy(
        incomingTransfers = state.incomingTransfers.filterNot { it.id == id },
        message = "Принято. Остаток обновится, как только сервер ответит."
    )
    refresh()
    delay(4000)
    state = state.copy(message = null)
}
