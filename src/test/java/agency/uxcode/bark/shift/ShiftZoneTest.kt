/*
 * Checks ShiftZone.check and DutyCheck's deadline states. A site's polygon decides inside or
 * outside over its radius, but only while the polygon still has enough usable vertices. No verdict
 * comes back without a position or a zone.
 */
package agency.uxcode.bark.shift

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ShiftZoneTest {

    /**
     * Has a site position but no radius or polygon; each test adds its zone with copy.
     */
    private val site = DutyShift(id = "s1", site_lat = "55.750000", site_lon = "37.620000")

    @Test
    fun radiusDecidesWithoutPolygon() {
        val shift = site.copy(site_geofence_radius_m = 111)
        // 0.001° of latitude is about 111 m: on the edge counts as inside
        assertEquals(ShiftZone.Verdict(true, 111), ShiftZone.check(55.751, 37.62, shift))
        // 0.002° north is about 222 m, past the 111 m radius.
        assertFalse(ShiftZone.check(55.752, 37.62, shift)!!.inside)
        // A missing latitude gives no verdict at all rather than outside.
        assertNull(ShiftZone.check(null, 37.62, shift))
        // With no radius and no polygon even the site's own point gets no verdict.
        assertNull(ShiftZone.check(55.75, 37.62, site))
    }

    @Test
    fun polygonWinsOverRadius() {
        val square = listOf(ZonePoint("55.74", "37.61"), ZonePoint("55.76", "37.61"), ZonePoint("55.76", "37.63"), ZonePoint("55.74", "37.63"))
        // The 1 m radius would reject the test point, which lies over 500 m from the site, so an
        // inside result can only come from the polygon.
        val shift = site.copy(site_geofence_radius_m = 1, site_geofence_polygon = square)
        assertTrue(ShiftZone.check(55.755, 37.625, shift)!!.inside)
        // 55.77 lies north of the square's top edge at 55.76.
        assertFalse(ShiftZone.check(55.77, 37.62, shift)!!.inside)
        // a broken vertex leaves two points, so the radius decides again
        val broken = shift.copy(site_geofence_polygon = square.take(2) + ZonePoint("x", "37.63"))
        assertFalse(ShiftZone.check(55.755, 37.625, broken)!!.inside)
    }

    @Test
    fun uncheckedRequestIsMissedFromItsDeadline() {
        val check = DutyCheck("c1", deadline_at = "2026-06-16T09:05:00Z")
        val deadline = DutyTime.parse("2026-06-16T09:05:00Z")!!
        // The check is awaiting right up to the deadline and missed from the deadline itself; a
        // confirmed check, or one with no deadline, is never missed.
        assertTrue(check.isAwaiting(deadline - 1))
        assertTrue(check.isMissed(deadline))
        assertFalse(check.copy(confirmed_at = "2026-06-16T09:00:00Z").isMissed(deadline))
        assertFalse(DutyCheck("c2").isMissed(deadline))
    }
}
