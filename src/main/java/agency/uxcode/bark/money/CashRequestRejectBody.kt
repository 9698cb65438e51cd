/*
 * Holds a serializable body with one required reason string; it has no default, so every instance
 * needs a reason.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class CashRequestRejectBody(val reason: String)
