package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/**
 * Väntande utbetalningar för en period. `period_year/month/_title` anger perioden
 * (null om ingen är satt), `earlier_periods` antalet tidigare perioder.
 */
@Serializable
data class PendingPayouts(
    val period_year: Int? = null,
    val period_month: Int? = null,
    val period_title: String? = null,
    val items: List<PendingPayout> = emptyList(),
    val total_amount: Long = 0L,
    val earlier_periods: Int = 0,
)
