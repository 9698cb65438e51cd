package agency.uxcode.bark.shift

import kotlinx.serialization.Serializable

/** Body `{ lat?, lon?, accuracy_m?, device_at? }`. */
@Serializable
data class PresenceBody(
    val lat: String? = null,
    val lon: String? = null,
    val accuracy_m: String? = null,
    val device_at: String? = null,
)
