/*
 * Holds the observable state of a screen of pending incoming money requests and changes it through
 * MoneyService. load fills requests first and then подотчёт. issue and reject work on a single
 * request each and share busyId, so only one of them runs at a time. On success they drop the
 * request from the local list and set done; a BarkError sets problem instead.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.money.AccountablePerson
import agency.uxcode.bark.money.CashRequest
import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.money.MoneyService
import agency.uxcode.bark.net.BarkError
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Входящие запросы денег: загрузка, «Выдать» и отказ с причиной.
 */
class IncomingRequestsModel {
    var requests by mutableStateOf<List<CashRequest>>(emptyList())
        private set
    var isLoading by mutableStateOf(true)
        private set
    /**
     * Id of the request being issued or rejected. While it is non-null, issue and reject return
     * without doing anything.
     */
    var busyId by mutableStateOf<String?>(null)
        private set
    var problem by mutableStateOf<String?>(null)
        private set
    var done by mutableStateOf<String?>(null)
        private set

    /** employee_id (или id) → подотчётное лицо. Не смогли загрузить — пусто. */
    var подотчёт by mutableStateOf<Map<String, AccountablePerson>>(emptyMap())
        private set

    /** employee_id → свежий баланс после выдачи, пока экран открыт. */
    var свежиеОстатки by mutableStateOf<Map<String, Long>>(emptyMap())
        private set

    suspend fun load() {
        isLoading = true
        try {
            // Only pending requests in the incoming box are fetched. On failure the previous list
            // stays as it was.
            requests = MoneyService.loadRequests(box = "incoming", status = "pending")
            problem = null
        } catch (e: BarkError) {
            problem = e.humanText
        } finally {
            isLoading = false
        }
        // Ошибка загрузки подотчёта не считается проблемой экрана.
        подотчёт = try {
            // People are keyed by employee_id, or by id when that is null. If two people share a
            // key, associateBy keeps the last one.
            MoneyService.loadPersons().associateBy { it.employee_id ?: it.id }
        } catch (e: BarkError) {
            emptyMap()
        }
    }

    /** Выдать полностью и показать итог. */
    suspend fun issue(request: CashRequest) {
        // A second tap while any request is in progress is ignored, not queued.
        if (busyId != null) return
        busyId = request.id
        problem = null
        try {
            val after = MoneyService.issueRequest(id = request.id)
            // The request is removed locally instead of reloading the whole list.
            requests = requests.filterNot { it.id == request.id }
            val who = request.requester_name ?: "Просящий"
            // Запоминаем свежий баланс получателя.
            if (request.requester_employee_id != null && after.balance_after != null) {
                // For example, employee e1 with balance_after 500 adds e1 → 500, and a later issue
                // for e1 overwrites it.
                свежиеОстатки = свежиеОстатки + (request.requester_employee_id to after.balance_after)
            }
            // Итог для пользователя: сколько теперь на руках, если сервер это вернул.
            done = if (after.balance_after != null)
                "$who: на руках теперь ${MoneyFormat.moneyWithSign(after.balance_after)}"
            else
                "$who получил деньги"
        } catch (e: BarkError) {
            problem = e.humanText
        } finally {
            // Clears the guard on success, on BarkError and on any other exception that
            // propagates.
            busyId = null
        }
    }

    suspend fun reject(request: CashRequest, reason: String) {
        if (busyId != null) return
        busyId = request.id
        problem = null
        try {
            MoneyService.rejectRequest(id = request.id, reason = reason)
            requests = requests.filterNot { it.id == request.id }
            done = "Отказ отправлен с причиной."
        } catch (e: BarkError) {
            problem = e.humanText
        } finally {
            busyId = null
        }
    }
}
