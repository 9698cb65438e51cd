/*
 * Serializable wrapper holding one required balance breakdown, which has no default.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class AccountableBrief(
    val balance: AccountableBalanceBrief
)
