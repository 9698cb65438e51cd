package agency.uxcode.bark.app

import agency.uxcode.bark.money.HandoverFlow
import kotlinx.coroutines.delay

/** Отказаться от передачи с причиной. */
internal suspend fun MoneyHomeViewModel.declineTransfer(id: String, reason: String, owner: String) {
    HandoverFlow.decline(id, reason, owner, dao, outbox)
    state = state.copy(
        incomingTransfers = state.incomingTransfers.filterNot { it.id == id },
        message = "Отказ записан. Передавший увидит вашу причину."
    )
    refresh()
    // After four seconds the message clears, even if another message replaced it meanwhile.
    delay(4000)
    state = state.copy(message = null)
}
