package agency.uxcode.bark.app

import agency.uxcode.bark.data.BalanceSnapshotRow

/** Перенести снимок баланса на экран. */
internal fun MoneyHomeViewModel.applyBalance(row: BalanceSnapshotRow?) {
    // A null row clears all figures. The never-issued note shows only when notReported and issued
    // are both zero. inTransit shows only when positive.
    state = state.copy(
        notReported = row?.notReported,
        serverAsOf = row?.deviceTs,
        journeyState = if (row != null && row.notReported == 0L && row.issued == 0L)
            "0 — вам ещё не выдавали денег под отчёт" else null,
        companyOwes = row?.companyOwes ?: false,
        inTransit = row?.inTransitOut?.takeIf { it > 0 }
    )
}
