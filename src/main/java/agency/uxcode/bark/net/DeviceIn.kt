/*
 * Serializable push-token payload whose platform defaults to "android"; app version and device
 * name may be null.
 */
package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

@Serializable
data class DeviceIn(
    val platform: String = "android",
    val push_token: String,
    val app_version: String? = null,
    val device_name: String? = null,
)
