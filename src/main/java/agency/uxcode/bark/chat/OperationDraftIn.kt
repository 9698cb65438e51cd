/*
 * Serializable draft text, with an optional message id defaulting to null.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable
data class OperationDraftIn(val text: String, val message_id: String? = null)
