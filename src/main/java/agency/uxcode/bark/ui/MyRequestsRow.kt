package agency.uxcode.bark.ui

/**
 * «Мои запросы». [failedReason] — причина отказа; [failedKopecks] — сумма
 * в отказанных запросах; [totalKopecks] — общая сумма запросов.
 */
data class MyRequestsRow(
    val awaiting: Int,
    val queued: Int,
    val failed: Int = 0,
    val failedReason: String? = null,
    val failedKopecks: Long = 0L,
    val totalKopecks: Long,
)
