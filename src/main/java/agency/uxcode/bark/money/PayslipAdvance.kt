/*
 * Carries one advance amount tied to a year and month.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/**
 * The default on legal_entity_name lets decoding succeed when that key is missing.
 */
@Serializable
data class PayslipAdvance(
    val period_year: Int,
    val period_month: Int,
    val amount: Long,
    val legal_entity_name: String = "",
)
