/*
 * Serializable set of four Long balance figures, each zero when absent from input.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class AccountableBalanceBrief(
    val issued: Long = 0,
    val confirmed: Long = 0,
    val unconfirmed_balance: Long = 0,
    val not_reported: Long = 0
)
