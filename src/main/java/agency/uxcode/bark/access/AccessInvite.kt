/*
 * Serializable invite record; only code is required when decoding, other fields fall back to
 * defaults.
 */
package agency.uxcode.bark.access

import kotlinx.serialization.Serializable

@Serializable
data class AccessInvite(
    val code: String,
    val code_hint: String = "",
    val expires_at: String? = null,
    val user_id: String = "",
    val link: String? = null,
)
