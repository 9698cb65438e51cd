package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/**
 * Property names double as serialized keys; payloads without the optional fields still decode, as
 * null.
 */
@Serializable
data class PendingPayout(
    val employee_id: String,
    val employee_name: String,
    val amount: Long,
    val method: String? = null,
    val bank_name: String? = null,
    val last4: String? = null,
    val recipient_name: String? = null,
    // The rows folded into this total, each with its payroll_employee_id
    // and amount. Empty when not sent.
    val parts: List<PendingPayoutPart> = emptyList(),
)
