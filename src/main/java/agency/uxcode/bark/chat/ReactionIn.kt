/*
 * Serializable payload carrying one emoji string, with no other fields.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable
data class ReactionIn(val emoji: String)
