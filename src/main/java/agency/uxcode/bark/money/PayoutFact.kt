/*
 * A serializable payout record; last4 may be absent from input and then defaults to null.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class PayoutFact(
    val id: String,
    val payroll_employee_id: String,
    val employee_id: String,
    val amount: Long,
    val last4: String? = null,
)
