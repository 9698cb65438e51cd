package agency.uxcode.bark.shift

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Canonical timestamps for duty evidence.
 *
 * Instants are written as second-precision ISO-8601 UTC strings
 * (e.g. `2026-06-16T09:05:00Z`).
 */
object DutyTime {

    /** A wall-clock instant as the canonical UTC string. */
    fun format(ms: Long): String =
        DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(ms).truncateToSeconds())

    /**
     * Parse back to epoch millis. Accepts the ISO instant form above, falling
     * back to an offset date-time (`...+02:00`). Returns null on blank or
     * unparseable input instead of throwing.
     */
    fun parse(text: String?): Long? {
        if (text.isNullOrBlank()) return null
        // Any parse exception becomes null, and an offset form like +02:00 is normalised to UTC
        // millis.
        return runCatching { Instant.parse(text).toEpochMilli() }
            .recoverCatching { OffsetDateTime.parse(text).toInstant().toEpochMilli() }
            .getOrNull()
    }

    /**
     * The calendar day of an instant in **UTC**, as an ISO local date.
     */
    fun today(ms: Long): String =
        DateTimeFormatter.ISO_LOCAL_DATE
            .format(Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate())

    /**
     * Floors to the whole epoch second so ISO_INSTANT prints no fraction, e.g. 1500 ms becomes
     * 1000 ms and -1500 ms becomes -2000 ms.
     */
    private fun Instant.truncateToSeconds(): Instant =
        Instant.ofEpochSecond(this.epochSecond)
}
