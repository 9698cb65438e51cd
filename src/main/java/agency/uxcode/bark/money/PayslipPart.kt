package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/**
 * Per-legal-entity part of a payslip. Field names match the serialized keys.
 */
@Serializable
data class PayslipPart(
    val payroll_id: String,
    val payroll_employee_id: String,
    val legal_entity_id: String,
    val legal_entity_name: String,
    val site_name: String? = null,
    val status: String = "",
    val number: String? = null,
    val hours_fact: String = "",
    val hours_norm: String? = null,
    val hours_filled: Boolean? = null,
    val accruals_total: Long = 0,
    val official_paid: Long? = null,
    val official_rest: Long? = null,
    val official_total: Long? = null,
    val advance_total: Long = 0,
    val total_payout: Long = 0,
    val zeroed_by_cascade: Boolean = false,
    val unexplained: Long = 0,
    val tariff_lines: List<PayslipTariffLine> = emptyList(),
    val deductions: List<PayslipDeduction> = emptyList(),
) {
    /**
     * Official amount: split when both paid and rest are present, otherwise
     * the total; hidden when the values are zero or missing.
     */
    val official: Official get() = when {
        // Split wins over total whenever both parts are non-null, even if official_total is set;
        // only both zero hides it, so paid 0 with rest 500 still gives Split(0, 500).
        official_paid != null && official_rest != null ->
            if (official_paid == 0L && official_rest == 0L) Official.Hidden
            else Official.Split(official_paid, official_rest)
        // Reached when paid or rest is null; a lone paid or rest is ignored.
        official_total != null && official_total != 0L -> Official.Total(official_total)
        else -> Official.Hidden
    }

    /**
     * Sealed, so a when over it must cover all three cases.
     */
    sealed interface Official {
        data object Hidden : Official
        data class Split(val paid: Long, val rest: Long) : Official
        data class Total(val amount: Long) : Official
    }
}
