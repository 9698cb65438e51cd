/*
 * Holds a serializable chat message payload; every property has a default, so JSON may omit any
 * key, with kind falling back to "text".
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable
data class MessageIn(
    val body: String? = null,
    val kind: String = "text",
    val file_id: String? = null,
    val entity: String? = null,
    val entity_id: String? = null,
    val source_message_id: String? = null,
    val reply_to_message_id: String? = null,
    val forward_of_message_id: String? = null,
)
