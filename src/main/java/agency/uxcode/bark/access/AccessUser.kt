/*
 * Carries one user's access record for kotlinx serialization, with serialized keys matching these
 * snake_case property names.
 */
package agency.uxcode.bark.access

import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so decoding requires it, while any other absent key falls back to its
 * default.
 */
@Serializable
data class AccessUser(
    val id: String,
    val login: String = "",
    val display_name: String = "",
    val is_active: Boolean = true,
    val employee_name: String? = null,
    val roles: List<String> = emptyList(),
    val last_login_at: String? = null,
    val has_password: Boolean = false,
    val invite_live: Boolean = false,
    val invite_hint: String? = null,
    val invite_expires_at: String? = null,
)
