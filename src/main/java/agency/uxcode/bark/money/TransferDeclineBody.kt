/*
 * Holds one reason string as a kotlinx-serializable value with one field.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class TransferDeclineBody(val reason: String)
