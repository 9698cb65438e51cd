package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

/** Returned by POST /devices/test. */
@Serializable
data class DeviceTestOut(
    val test_id: String,
    val summary: String,
    val next_action: String? = null,
    val devices: List<DeviceTestItem> = emptyList(),
)
