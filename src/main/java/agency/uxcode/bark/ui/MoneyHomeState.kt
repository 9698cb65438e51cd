package agency.uxcode.bark.ui

import agency.uxcode.bark.app.MoneyRights
import agency.uxcode.bark.net.BarkError

/**
 * Состояние money-home — чистые данные, без Android. На холодном старте
 * [onHandKopecks]/[snapshotAt] = `null`. [snapshotAt] — время снимка баланса;
 * причина неизвестного или нулевого баланса — [unknownReason] или [zeroReason].
 * [pendingCount] — число ещё не отправленных операций; [freshMissed] — свежесть
 * данных не подтвердилась. [isOffline] = [unreachable] == OFFLINE.
 */
data class MoneyHomeState(
    val onHandKopecks: Long? = null,
    val snapshotAt: Long? = null,
    val unknownReason: String? = null,
    val zeroReason: String? = null,
    val companyOwes: Boolean = false,
    val inTransitOutKopecks: Long? = null,
    val incomingTransfers: List<IncomingTransferRow> = emptyList(),
    val incomingRequestsCount: Int = 0,
    val myRequests: MyRequestsRow? = null,
    val operations: List<MoneyOperationRow>? = null,
    val loadError: String? = null,
    val toast: String? = null,
    val unreachable: BarkError.Unreachable? = null,
    val freshMissed: Boolean = false,
    val pendingCount: Int = 0,
    val rights: MoneyRights = MoneyRights.unknown,
) {
    /** Нет связи: [unreachable] == OFFLINE. */
    val isOffline: Boolean get() = unreachable == BarkError.Unreachable.OFFLINE
}
