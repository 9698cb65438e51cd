package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/**
 * Payslip data for one employee and one period.
 * Field names are snake_case and are used as the serialized names.
 */
@Serializable
data class Payslip(
    val employee_id: String,
    val employee_name: String = "",
    val period_year: Int,
    val period_month: Int,
    val parts: List<PayslipPart> = emptyList(),
    val debts: List<PayslipDebt> = emptyList(),
    val advances: List<PayslipAdvance> = emptyList(),
    val total_note: String? = null,
)
