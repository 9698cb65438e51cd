package agency.uxcode.bark.shift

import kotlinx.serialization.Serializable

/** Polygon vertex with latitude and longitude as decimal strings. */
@Serializable
data class ZonePoint(val lat: String, val lon: String)
