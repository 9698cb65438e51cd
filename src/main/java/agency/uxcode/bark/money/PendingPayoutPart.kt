/*
 * Holds one serializable row, a payroll_employee_id with its amount, as listed in
 * PendingPayout.parts.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class PendingPayoutPart(
    val payroll_employee_id: String,
    val amount: Long,
)
