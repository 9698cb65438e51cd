/*
 * Serializable request body recording a payout; property names are the JSON keys as sent.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class PayoutFactBody(
    val payroll_employee_id: String,
    val amount: Long,
    val method_used: String? = null,
    val proof_file_id: String? = null,
)
