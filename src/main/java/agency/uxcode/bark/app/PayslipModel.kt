package agency.uxcode.bark.app

import agency.uxcode.bark.money.Payslip
import agency.uxcode.bark.money.PayslipPeriod
import agency.uxcode.bark.money.PayslipService
import agency.uxcode.bark.net.BarkError

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Состояние листа зарплаты: период + загруженный лист. Здесь только состояние
 * и загрузка.
 */
class PayslipModel(
    private val deps: BarkDeps,
    private val employeeId: () -> String?,
) {
    var period: PayslipPeriod by mutableStateOf(PayslipPeriod.previous())
        private set
    var payslip: Payslip? by mutableStateOf(null)
        private set
    var isLoading by mutableStateOf(false)
        private set
    var isMissing by mutableStateOf(false)
        private set
    var problem by mutableStateOf<String?>(null)
        private set
    var isOffline by mutableStateOf(false)
        private set
    var blockedReason by mutableStateOf<String?>(null)
        private set
    /** Короткое уведомление для UI: задаётся через [showNote], сбрасывается
     *  при сдвиге периода. */
    var note by mutableStateOf<String?>(null)
        private set

    /** Граница для шеврона «вперёд»: период на месяц позже предыдущего. */
    private val latest = PayslipPeriod.previous().shifted(1)
    /**
     * latest is computed once at construction. Forward is allowed only while period is strictly
     * before it, so period can reach latest but never pass it by single steps.
     */
    val canGoForward: Boolean
        get() = period.year < latest.year ||
            (period.year == latest.year && period.month < latest.month)

    fun showNote(text: String) { note = text }

    /** Сдвигает период (−1 — назад, +1 — вперёд, упёршись в последний доступный,
     *  игнорирует) и перезагружает лист. */
    suspend fun shift(months: Int) {
        // Only forward moves are checked; backward shifts always go through.
        if (months > 0 && !canGoForward) return
        period = period.shifted(months)
        note = null
        load()
    }

    /** Загружает лист за [period]. Код not_found трактуется как отсутствие
     *  листа ([isMissing]), network_error — как офлайн. */
    suspend fun load() {
        // Without an employee id, only blockedReason is set. The other flags and payslip keep
        // their previous values.
        val d = employeeId() ?: run {
            blockedReason = "Ваша учётная запись не связана с карточкой сотрудника. " +
                "Скажите администратору — он свяжет, и лист откроется."
            return
        }
        // Reset every flag before the request, so an earlier error, missing or offline state is
        // not shown during the new load.
        blockedReason = null
        isLoading = true
        isMissing = false
        problem = null
        isOffline = false
        try {
            payslip = PayslipService.load(d, period)
        } catch (e: BarkError) {
            // Drop the old sheet so a previous period's payslip is never shown under the new
            // period.
            payslip = null
            if (e.code == "not_found") isMissing = true
            else {
                problem = e.humanText
                isOffline = e.code == "network_error"
            }
        } finally {
            // Runs on any exit, including exceptions that are not BarkError, so loading never
            // stays stuck.
            isLoading = false
        }
    }
}
