package agency.uxcode.bark.shift

import kotlinx.serialization.Serializable

/** Body sent for a patrol tag scan. Only `tag_code` is required; the
 *  location and device-time fields are optional strings and default to null. */
@Serializable
data class PatrolBody(
    val tag_code: String,
    val lat: String? = null,
    val lon: String? = null,
    val accuracy_m: String? = null,
    val device_at: String? = null,
)
