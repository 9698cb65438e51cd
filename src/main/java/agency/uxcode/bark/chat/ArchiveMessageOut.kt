/*
 * Describes one archived chat message as a serializable record with its source chat, author, send
 * time and body.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing sent_at becomes null and a missing edited becomes false.
 */
@Serializable
data class ArchiveMessageOut(
    val id: String,
    val source_chat: String,
    val author: String,
    val sent_on: String,
    val sent_at: String? = null,
    val body: String,
    val source_ref: String,
    val edited: Boolean = false,
)
