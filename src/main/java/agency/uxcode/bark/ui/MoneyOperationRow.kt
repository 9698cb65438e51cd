package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.BarkOperationStatus

/** Строка журнала операций. amountKopecks может быть null, если сумма неизвестна. */
data class MoneyOperationRow(
    val localId: String,
    val title: String,
    val subtitle: String?,
    val status: BarkOperationStatus,
    val amountKopecks: Long?,
    val reason: String?,
    val deviceTs: Long,
)
