/*
 * Holds a serializable body with one method field, which is "cash" when built without an argument.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class CashRequestIssueBody(val method: String = "cash")
