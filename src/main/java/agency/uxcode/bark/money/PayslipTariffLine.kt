package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/**
 * Row in a payslip tariff breakdown.
 */
@Serializable
data class PayslipTariffLine(
    val post_name: String? = null,
    val row_type: String = "main",
    val hours: String? = null,
    val norm_hours: String? = null,
    val rate: String? = null,
    val period_amount: Long? = null,
    val accrued: Long = 0L,
    val is_excluded: Boolean = false,
    val exclusion_basis: String? = null,
)
