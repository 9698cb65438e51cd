package agency.uxcode.bark.money

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** Wall-clock to ISO-8601 with offset, in the device's default zone. */
object DeviceMoment {
    fun iso(epochMillis: Long): String =
        Instant.ofEpochMilli(epochMillis)
            .atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    /** Tolerant parse: ISO instant, local date-time, or offset date-time. */
    fun millis(iso: String?): Long? {
        // Null, blank and unparseable text all give null rather than throwing.
        val trimmed = iso?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        runCatching { return Instant.parse(trimmed).toEpochMilli() }
        // A date-time without offset is taken as UTC, not the device zone that iso uses.
        runCatching { return LocalDateTime.parse(trimmed).toInstant(ZoneOffset.UTC).toEpochMilli() }
        runCatching { return OffsetDateTime.parse(trimmed).toInstant().toEpochMilli() }
        return null
    }
}
