package agency.uxcode.bark.shift

import kotlinx.serialization.Serializable

/**
 * A one-shot location capture. Every field is nullable.
 */
@Serializable
data class DutyPoint(
    val lat: String? = null,
    val lon: String? = null,
    val accuracy_m: String? = null,
    val device_at: String? = null,
) {
    /**
     * Coordinates stay null, but the capture time is still kept, second-truncated through
     * DutyTime, so the event shows when it happened.
     */
    companion object {
        /** A point with no coordinates, stamped with the given time. */
        fun unknown(atMs: Long): DutyPoint = DutyPoint(
            lat = null, lon = null, accuracy_m = null, device_at = DutyTime.format(atMs),
        )
    }
}
