/*
 * Carries a check-in payload where only site_id is required and every other field defaults to
 * null.
 */
package agency.uxcode.bark.shift

import kotlinx.serialization.Serializable

/**
 * Serialized keys match the snake_case property names exactly as written.
 */
@Serializable
data class CheckInBody(
    val site_id: String,
    val post_id: String? = null,
    val file_id: String? = null,
    val lat: String? = null,
    val lon: String? = null,
    val accuracy_m: String? = null,
    val device_at: String? = null,
)
