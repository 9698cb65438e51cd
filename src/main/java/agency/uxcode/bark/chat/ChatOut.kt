/*
 * Holds one chat's summary as a serializable record, grouping read progress, peer details and the
 * pinned message.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys, so renaming one changes the format. Decoding fails
 * without id or kind, while the other fields fall back to null, zero or false.
 */
@Serializable
data class ChatOut(
    val id: String,
    val kind: String,
    val title: String? = null,
    val site_id: String? = null,
    val site_name: String? = null,
    val last_seq: Int = 0,
    val last_message_at: String? = null,
    val last_preview: String? = null,
    val last_read_seq: Int = 0,
    val unread: Int = 0,
    val muted: Boolean = false,
    // The other party
    val peer_name: String? = null,
    val peer_avatar_file_id: String? = null,
    val peer_user_id: String? = null,
    val is_assistant: Boolean = false,
    val bot_code: String? = null,
    // Currently pinned message
    val pinned_message_id: String? = null,
    val pinned_preview: String? = null,
)
