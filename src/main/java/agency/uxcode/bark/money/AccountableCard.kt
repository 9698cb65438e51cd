/*
 * Serializable snapshot of one employee's card and balance; the last four fields fall back to
 * their defaults when missing from input.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class AccountableCard(
    val id: String,
    val employee_id: String,
    val employee_name: String,
    val level: String,
    val is_active: Boolean,
    val balance: AccountableBalance,
    val oldest_unreported_days: Int? = null,
    val invariant_ok: Boolean = true,
    val invariant_text: String = "",
    val invariant_delta: Long = 0
)
