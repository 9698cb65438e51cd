/*
 * Serializable employee card holding a required brief; every other field has a default, so the
 * JSON input may omit it.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class EmployeeCard(
    val employee: EmployeeBrief,
    val accountable: AccountableBrief? = null,
    val payslip: Payslip? = null,
    val payslip_year: Int? = null,
    val payslip_month: Int? = null,
    val payouts: List<PayoutFact> = emptyList(),
    val shifts: List<DutyShiftBrief> = emptyList(),
)
