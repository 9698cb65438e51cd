/*
 * Holds one duty shift as a serializable value: who worked it, at which site and post, when it
 * started and ended, the site's geofence data, and the checks and patrols recorded during it.
 */
package agency.uxcode.bark.shift

import kotlinx.serialization.Serializable

/**
 * Only id is required; every other property has a default, so kotlinx.serialization can decode
 * input that omits them, yielding null, false or an empty list.
 */
@Serializable
data class DutyShift(
    val id: String,
    val employee_id: String? = null,
    val employee_name: String? = null,
    val site_id: String? = null,
    val site_name: String? = null,
    val post_id: String? = null,
    val post_name: String? = null,
    val started_at: String? = null,
    val ended_at: String? = null,
    val is_open: Boolean = false,
    val start_file_id: String? = null,
    val end_file_id: String? = null,
    val site_lat: String? = null,
    val site_lon: String? = null,
    val site_geofence_radius_m: Int? = null,
    val site_geofence_polygon: List<ZonePoint>? = null,
    val checks: List<DutyCheck> = emptyList(),
    val patrols: List<DutyPatrol> = emptyList(),
)
