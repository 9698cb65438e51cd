/*
 * Holds one serializable device entry from a test result, with registration details, a result
 * string and a message, and reports whether that result counts as sent.
 */
package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input, but id, platform, result and message
 * must be present.
 */
@Serializable
data class DeviceTestItem(
    val id                  : String,
    val platform            : String,
    val app_version         : String? = null,
    val device_name         : String? = null,
    val is_active           : Boolean = true,
    val registered_at       : String  = "",
    val last_seen_at        : String  = "",
    val result              : String,
    val message             : String,
) {
    /** True when [result] equals [RESULT_SENT]. */
    val wasSent: Boolean get() = result == RESULT_SENT

    companion object {
        /**
         * wasSent matches this value exactly, so any other string, including one that differs only
         * in case, reads as not sent.
         */
        const val RESULT_SENT = "sent"
    }
}
