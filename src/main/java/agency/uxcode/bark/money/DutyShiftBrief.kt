/*
 * Holds a decodable summary of one duty shift, with timestamps kept as plain strings.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

/**
 * Decoding needs only id, since every other missing key takes its default.
 */
@Serializable
data class DutyShiftBrief(
    val id: String,
    val site_name: String = "",
    val site_timezone: String? = null,
    val post_name: String? = null,
    val started_at: String = "",
    val ended_at: String? = null,
    val is_open: Boolean = false,
)
