/*
 * Carries one balance breakdown as Long amounts, a company_owes flag and an explanation text,
 * serializable with kotlinx.serialization.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class AccountableBalance(
    val issued: Long,
    val written_off: Long,
    val confirmed: Long,
    val under_review: Long,
    val rejected: Long,
    val unconfirmed_balance: Long,
    val not_reported: Long,
    val in_transit_out: Long,
    val in_transit_in: Long,
    val company_owes: Boolean,
    val explanation: String
)
