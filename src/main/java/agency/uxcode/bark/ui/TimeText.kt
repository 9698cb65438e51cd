/*
 * Formats timestamps as Russian date and time labels for the UI, with genitive month names.
 * Epoch-millisecond inputs are read through Calendar in the system default zone. dayLabel chooses
 * between today, yesterday and a dated label, and clockWithDay, snapshot and dayAndClock combine
 * that label with clock. short repeats the same day checks but uses abbreviated months, while
 * dayInZone instead parses an ISO offset string into a chosen zone.
 */
package agency.uxcode.bark.ui

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Calendar

object TimeText {
    private val MONTHS = listOf("января", "февраля", "марта", "апреля", "мая", "июня",
        "июля", "августа", "сентября", "октября", "ноября", "декабря")
    private val MONTHS_SHORT = listOf("янв", "фев", "мар", "апр", "мая", "июн",
        "июл", "авг", "сен", "окт", "ноя", "дек")

    /** «27 января» — день и месяц момента в заданной таймзоне (иначе системной); null, если не разобрать. */
    fun dayInZone(iso: String, zone: String?): String? = runCatching {
        // An unknown or malformed zone id falls back to the system zone instead of failing the
        // whole call.
        val z = zone?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: ZoneId.systemDefault()
        // Any parse error, such as a string without an offset, is caught by the outer runCatching
        // and yields null.
        val t: ZonedDateTime = OffsetDateTime.parse(iso).atZoneSameInstant(z)
        "${t.dayOfMonth} ${MONTHS[t.monthValue - 1]}"
    }.getOrNull()

    /**
     * Uses the system default zone and a 24-hour clock, so 9:05 pm gives "21:05".
     */
    fun clock(millis: Long): String {
        val c = Calendar.getInstance().apply { timeInMillis = millis }
        return "%02d:%02d".format(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
    }

    /** "на 12:01, вчера" / "на 12:01, 22 мая" / "на 12:01". */
    fun snapshot(millis: Long, now: Long = System.currentTimeMillis()): String =
        "на " + clockWithDay(millis, now)

    /** Только время + день: "12:01, вчера" / "12:01, 22 мая" / "12:01". */
    fun clockWithDay(millis: Long, now: Long = System.currentTimeMillis()): String {
        val t = clock(millis)
        // A non-breaking space keeps the day on the same line as the time, and today adds no
        // suffix.
        val d = dayLabel(millis, now)?.let { ",\u00A0$it" } ?: ""
        return t + d
    }

    /**
     * Только день: «сегодня» → null, «вчера», «22 мая» / «22 мая 2026».
     */
    fun dayLabel(millis: Long, now: Long = System.currentTimeMillis()): String? {
        val d = Calendar.getInstance().apply { timeInMillis = millis }
        val n = Calendar.getInstance().apply { timeInMillis = now }
        return when {
            sameDay(d, n) -> null
            // Yesterday is found by stepping a copy of now back one day-of-year, and Calendar
            // rolls this across the year boundary, so Jan 1 matches Dec 31.
            sameDay(d, Calendar.getInstance().apply {
                timeInMillis = now
                add(Calendar.DAY_OF_YEAR, -1)
            }) -> "вчера"
            else -> {
                val day = d.get(Calendar.DAY_OF_MONTH)
                val mon = MONTHS[d.get(Calendar.MONTH)]
                // The year is added only when it differs from now's year, and this includes future
                // dates.
                if (d.get(Calendar.YEAR) == n.get(Calendar.YEAR)) "$day $mon"
                else "$day $mon ${d.get(Calendar.YEAR)}"
            }
        }
    }

    /** «сегодня в 12:01» / «вчера в …» / «22 мая в …» — все пробелы заменены на nbsp. */
    fun dayAndClock(millis: Long, now: Long = System.currentTimeMillis()): String {
        // dayLabel returns null for today, so an explicit word is used here.
        val head = dayLabel(millis, now) ?: "сегодня"
        return "$head в ${clock(millis)}".replace(' ', '\u00A0')
    }

    /** "12:01" / "вчера" / "22 янв" — компактно. */
    fun short(millis: Long, now: Long = System.currentTimeMillis()): String {
        val d = Calendar.getInstance().apply { timeInMillis = millis }
        val n = Calendar.getInstance().apply { timeInMillis = now }
        if (sameDay(d, n)) return clock(millis)
        // Uses the same yesterday check as dayLabel, but today shows the clock instead of null.
        if (sameDay(d, Calendar.getInstance().apply { timeInMillis = now; add(Calendar.DAY_OF_YEAR, -1) }))
            return "вчера"
        val day = d.get(Calendar.DAY_OF_MONTH)
        val mon = MONTHS_SHORT[d.get(Calendar.MONTH)]
        return if (d.get(Calendar.YEAR) == n.get(Calendar.YEAR)) "$day $mon"
        else "$day $mon ${d.get(Calendar.YEAR)}"
    }

    /**
     * Year plus day-of-year identifies one calendar day in the default zone.
     */
    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
            a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
