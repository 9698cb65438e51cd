/*
 * Serializable body whose five fields are all nullable strings defaulting to null, so any may be
 * omitted.
 */
package agency.uxcode.bark.shift

import kotlinx.serialization.Serializable

@Serializable
data class CheckOutBody(
    val file_id: String? = null,
    val lat: String? = null,
    val lon: String? = null,
    val accuracy_m: String? = null,
    val device_at: String? = null,
)
