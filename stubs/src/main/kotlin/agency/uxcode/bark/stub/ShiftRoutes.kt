/*
 * STAND-IN for the maker's backend (not the real server): duty shifts. Check-in opens a shift for
 * the caller's employee at a seeded site/post (one open shift at a time; the lat/lon/accuracy sent
 * with the mark are kept on the shift, also when they lie outside the site's zone: the app shows
 * the distance itself); check-out closes it; patrol marks must name a tag of the site's posts; presence
 * checks are issued only by StubState.requestPresenceCheck (no random checks) and answered here
 * (late answers get `conflict`). The presence summary is counted from the shifts held in memory.
 */
package agency.uxcode.bark.stub

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonObject

object ShiftRoutes : Area {
    override fun route(c: Call): Reply? {
        val s = c.state
        c.match("GET", "/shifts/current")?.let {
            val open = s.shifts.firstOrNull { it.employeeId == c.user.employee_id && it.endedAt == null }
            return if (open == null) Reply(200, "null".toByteArray()) else Reply.json(shiftOut(s, open))
        }
        c.match("POST", "/shifts/check-in")?.let { return checkIn(c) }
        c.match("POST", "/shifts/*/check-out")?.let { (id) ->
            val shift = own(c, id)
            if (shift.endedAt != null) fail(409, "no_open_shift", "смена уже закрыта")
            shift.endedAt = nowIso(); shift.endFileId = c.str("file_id", "selfie_file_id")
            return Reply.json(shiftOut(s, shift))
        }
        c.match("POST", "/shifts/checks/*/confirm")?.let { (id) ->
            val shift = s.shifts.firstOrNull { sh -> sh.employeeId == c.user.employee_id && sh.checks.any { it.id == id } }
                ?: fail(404, "not_found", "проверка не найдена")
            val check = shift.checks.first { it.id == id }
            if (check.confirmedAt == null) {
                if (Instant.parse(check.deadlineAt).isBefore(Instant.now())) fail(409, "conflict", "время на ответ вышло")
                check.confirmedAt = nowIso()
            }
            return Reply.none
        }
        c.match("POST", "/shifts/*/patrol")?.let { (id) ->
            val shift = own(c, id)
            if (shift.endedAt != null) fail(409, "no_open_shift", "смена уже закрыта")
            val code = c.need(c.str("tag_code"), "tag_code", "нет метки")
            val tag = s.site(shift.siteId)?.posts?.flatMap { it.tags }?.firstOrNull { it.code.equals(code, ignoreCase = true) }
                ?: fail(422, "unknown_tag", "метка не с этого объекта")
            shift.patrols += PatrolRec(s.newId("pt"), tag.code, tag.name, nowIso())
            return Reply.none
        }
        c.match("GET", "/duty/presence-summary")?.let { return summary(c) }
        c.match("GET", "/employees/*/assignments")?.let { (employeeId) ->
            if (employeeId != c.user.employee_id) s.require(c.user, "core.duty.view")
            return MoneyRoutes.slice(s.seed.assignments.filter { it.employee_id == employeeId }.map { a ->
                val site = s.site(a.site_id)
                j("id" to a.id, "site_id" to a.site_id, "site_name" to site?.name, "post_id" to a.post_id,
                    "post_name" to site?.posts?.firstOrNull { it.id == a.post_id }?.name, "date_from" to a.date_from, "date_to" to a.date_to)
            })
        }
        return null
    }

    private fun own(c: Call, id: String): ShiftRec =
        c.state.shifts.firstOrNull { it.id == id && it.employeeId == c.user.employee_id } ?: fail(404, "not_found", "смена не найдена")

    fun shiftOut(s: StubState, sh: ShiftRec): JsonObject {
        val site = s.site(sh.siteId)
        return j(
            "id" to sh.id, "employee_id" to sh.employeeId, "employee_name" to s.employee(sh.employeeId)?.display_name,
            "site_id" to sh.siteId, "site_name" to site?.name, "post_id" to sh.postId,
            "post_name" to site?.posts?.firstOrNull { it.id == sh.postId }?.name, "started_at" to sh.startedAt, "ended_at" to sh.endedAt,
            "is_open" to (sh.endedAt == null), "start_file_id" to sh.startFileId, "end_file_id" to sh.endFileId,
            "site_lat" to site?.lat, "site_lon" to site?.lon, "site_geofence_radius_m" to site?.radius_m,
            "site_geofence_polygon" to site?.polygon?.map { j("lat" to it.lat, "lon" to it.lon) },
            "checks" to sh.checks.map { j("id" to it.id, "requested_at" to it.requestedAt, "deadline_at" to it.deadlineAt, "confirmed_at" to it.confirmedAt) },
            "patrols" to sh.patrols.map { j("id" to it.id, "tag_code" to it.tagCode, "point_name" to it.pointName, "marked_at" to it.markedAt) },
        )
    }

    private fun checkIn(c: Call): Reply {
        val s = c.state
        val me = c.user
        s.require(me, "core.duty.mark")
        val employeeId = me.employee_id ?: fail(409, "conflict", "вы не сотрудник")
        val site = s.site(c.str("site_id")) ?: fail(422, "validation_error", "нет такого объекта", fields = mapOf("site_id" to "нет такого"))
        val postId = c.str("post_id")
        if (postId != null && site.posts.none { it.id == postId }) fail(422, "validation_error", "нет такого поста", fields = mapOf("post_id" to "нет такого"))
        if (s.shifts.any { it.employeeId == employeeId && it.endedAt == null }) fail(409, "conflict", "вы уже на смене", "сначала сдайте смену")
        val shift = ShiftRec(s.newId("sh"), employeeId, site.id, postId, nowIso(), c.str("file_id", "selfie_file_id"),
            lat = c.str("lat"), lon = c.str("lon"), accuracyM = c.str("accuracy_m"))
        s.shifts += shift
        return Reply.json(shiftOut(s, shift), 201)
    }

    private fun instant(text: String, end: Boolean): Instant =
        runCatching { Instant.parse(text) }.getOrNull()
            ?: LocalDate.parse(text.take(10)).let { if (end) it.plusDays(1) else it }.atStartOfDay().toInstant(ZoneOffset.UTC)

    private fun summary(c: Call): Reply {
        val s = c.state
        s.require(c.user, "core.duty.view")
        val since = instant(c.query["since"] ?: fail(422, "validation_error", "нет since"), end = false)
        val until = instant(c.query["until"] ?: fail(422, "validation_error", "нет until"), end = true)
        val within = s.shifts.filter { Instant.parse(it.startedAt).let { t -> !t.isBefore(since) && t.isBefore(until) } }
        return Reply.json(within.groupBy { it.siteId to it.postId }.map { (key, list) ->
            val site = s.site(key.first)
            val hours = list.sumOf { Duration.between(Instant.parse(it.startedAt), it.endedAt?.let(Instant::parse) ?: Instant.now()).toMinutes() } / 60.0
            j("site_id" to key.first, "site_name" to (site?.name ?: ""), "post_id" to key.second,
                "post_name" to site?.posts?.firstOrNull { it.id == key.second }?.name, "shifts" to list.size,
                "hours_fact" to "%.1f".format(java.util.Locale.ROOT, hours), "checks_requested" to list.sumOf { it.checks.size },
                "checks_confirmed" to list.sumOf { sh -> sh.checks.count { it.confirmedAt != null } }, "patrols" to list.sumOf { it.patrols.size })
        })
    }
}
