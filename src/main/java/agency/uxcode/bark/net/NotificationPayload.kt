/*
 * Serializable notification period, totals and loss lines; missing numbers decode as null and
 * losses as an empty list.
 */
package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPayload(
    val period_year: Int? = null,
    val period_month: Int? = null,
    val total_amount: Long? = null,
    val total_cases: Int? = null,
    val losses: List<LossLine> = emptyList(),
)
