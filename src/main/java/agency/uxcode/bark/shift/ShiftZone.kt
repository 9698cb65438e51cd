package agency.uxcode.bark.shift

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Zone membership for a shift's site. A polygon (site_geofence_polygon) with at
 * least three valid points takes precedence; the radius around the site is used
 * only when no such polygon is available.
 */
object ShiftZone {

    data class Verdict(val inside: Boolean, val distance: Int?)

    /** null = can't compute (no coordinates / no usable zone). */
    fun check(lat: Double?, lon: Double?, shift: DutyShift): Verdict? {
        val la = lat ?: return null
        val lo = lon ?: return null

        /**
         * Vertices that fail to parse are dropped, so a polygon with a bad point can drop below
         * three and fall back to the radius.
         */
        val poly = shift.site_geofence_polygon.orEmpty()
            .mapNotNull { zp ->
                val pla = zp.lat.toDoubleOrNull() ?: return@mapNotNull null
                val plo = zp.lon.toDoubleOrNull() ?: return@mapNotNull null
                pla to plo
            }
        if (poly.size >= 3) {
            // Distance is still measured to the site point and is null without site coordinates.
            return Verdict(isInsidePolygon(la, lo, poly), haversineDistance(la, lo, shift))
        }

        val radius = shift.site_geofence_radius_m
        if (radius != null) {
            val distance = haversineDistance(la, lo, shift)
            // A distance exactly equal to the radius counts as inside.
            if (distance != null) return Verdict(distance <= radius, distance)
        }
        return null
    }

    /** Great-circle distance (meters) from the device to the assigned site. */
    private fun haversineDistance(lat: Double, lon: Double, shift: DutyShift): Int? {
        val targetLat = shift.site_lat?.toDoubleOrNull() ?: return null
        val targetLon = shift.site_lon?.toDoubleOrNull() ?: return null
        val earthRadiusM = 6_371_000.0
        val p1 = Math.toRadians(lat)
        val p2 = Math.toRadians(targetLat)
        val dPhi = Math.toRadians(targetLat - lat)
        val dLambda = Math.toRadians(targetLon - lon)
        val h = sin(dPhi / 2.0) * sin(dPhi / 2.0) +
            cos(p1) * cos(p2) * sin(dLambda / 2.0) * sin(dLambda / 2.0)
        // The clamp stops rounding from pushing asin out of range. Points 0.001° of latitude apart
        // give about 111 m.
        return (2.0 * earthRadiusM * asin(min(1.0, sqrt(h)))).roundToInt()
    }

    /** Ray casting point-in-polygon test. */
    private fun isInsidePolygon(lat: Double, lon: Double, ring: List<Pair<Double, Double>>): Boolean {
        var inside = false
        // Starting j at the last vertex tests the closing edge, so the ring need not repeat its
        // first point.
        var j = ring.size - 1
        for (k in ring.indices) {
            val (yi, xi) = ring[k]
            val (yj, xj) = ring[j]
            // An edge counts only when its ends straddle the latitude, which also keeps yj - yi
            // nonzero in the division.
            val intersects = (yi > lat) != (yj > lat) &&
                lon < (xj - xi) * (lat - yi) / (yj - yi) + xi
            if (intersects) inside = !inside
            j = k
        }
        return inside
    }
}
