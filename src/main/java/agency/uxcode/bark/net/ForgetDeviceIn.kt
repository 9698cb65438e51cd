package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

/** POST /devices/forget body */
@Serializable
data class ForgetDeviceIn(
    val push_token: String,
)
