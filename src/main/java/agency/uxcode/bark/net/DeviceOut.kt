/*
 * Serializable device record with timestamps kept as strings; absent version or name decode as
 * null, and absent is_active as true.
 */
package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

@Serializable
data class DeviceOut(
    val id: String,
    val platform: String,
    val app_version: String? = null,
    val device_name: String? = null,
    val is_active: Boolean = true,
    val registered_at: String,
    val last_seen_at: String,
)
