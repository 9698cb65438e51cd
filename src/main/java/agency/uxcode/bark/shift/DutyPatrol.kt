package agency.uxcode.bark.shift

import kotlinx.serialization.Serializable

/**
 * A patrol tag mark captured during the shift.
 */
@Serializable
data class DutyPatrol(
    val id: String,
    val tag_code: String? = null,
    val point_name: String? = null,
    val marked_at: String? = null,
)
