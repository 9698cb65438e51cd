/*
 * Carries one chat message in a serializable form, with its reply, forward, pin and reaction
 * details held as optional fields beside the required identity, sequence, kind and creation time.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

/**
 * The property names serve as the serialized keys, so renaming one changes the wire format. When
 * decoding, a missing optional key falls back to null, or to an empty reactions list.
 */
@Serializable
data class MessageOut(
    val id: String,
    val chat_id: String,
    val seq: Int,
    val kind: String,
    val author_user_id: String? = null,
    val author_name: String? = null,
    val body: String? = null,
    val transcript: String? = null,
    val file_id: String? = null,
    val entity: String? = null,
    val entity_id: String? = null,
    val source_message_id: String? = null,
    val operation_hint: String? = null,
    val created_at: String,
    val edited_at: String? = null,
    val client_key: String? = null,
    val reply_to_message_id: String? = null,
    val reply_preview: String? = null,
    val reply_author_name: String? = null,
    val forwarded_at: String? = null,
    val forwarded_from_chat_id: String? = null,
    val forwarded_from_chat_title: String? = null,
    val forwarded_author_name: String? = null,
    val pinned_at: String? = null,
    val reactions: List<ReactionOut> = emptyList(),
)
