/*
 * One chat contact as a kotlinx-serializable data class; the snake_case property names are used as
 * the JSON keys.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

/**
 * Only user_id and display_name have no defaults, so a decoded payload must contain them.
 */
@Serializable
data class ChatContactOut(
    val user_id: String,
    val employee_id: String? = null,
    val display_name: String,
    val role_title: String? = null,
    val site_name: String? = null,
    val is_bot: Boolean = false,
    val bot_code: String? = null,
    val has_direct_chat: Boolean = false,
    val direct_chat_id: String? = null,
    val avatar_file_id: String? = null,
)
