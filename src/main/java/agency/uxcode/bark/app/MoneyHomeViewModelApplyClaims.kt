package agency.uxcode.bark.app

import agency.uxcode.bark.data.ClaimRow

/** Перенести список заявок на экран. */
internal fun MoneyHomeViewModel.applyClaims(list: List<ClaimRow>) {
    // Replaces the whole list in the same order; an empty list clears the claims.
    state = state.copy(claims = list.map { it.toRow() })
}
