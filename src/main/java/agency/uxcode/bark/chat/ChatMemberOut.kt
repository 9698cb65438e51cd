/*
 * Serializable chat member record; user_id, display_name and joined_at must be present, the rest
 * default to null or false.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable
data class ChatMemberOut(
    val user_id: String,
    val display_name: String,
    val role_title: String? = null,
    val is_bot: Boolean = false,
    val bot_code: String? = null,
    val avatar_file_id: String? = null,
    val joined_at: String,
)
