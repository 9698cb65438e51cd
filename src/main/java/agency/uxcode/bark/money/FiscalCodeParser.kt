/*
 * Parses a string that may be a full URL or just its query into a FiscalCode. It takes the text
 * after the first '?', splits it on '&', lowercases the keys and URL-decodes the values. It then
 * passes the t, s, fn, i, fp and n values on through parseTime, FiscalSum.kopecksOrNull, an
 * emptiness check or integer parsing. A missing or malformed field becomes null rather than
 * failing the whole parse.
 */
package agency.uxcode.bark.money

import java.net.URLDecoder

object FiscalCodeParser {
    fun parse(input: String): FiscalCode {
        val raw = input.trim()
        val query = run {
            val i = raw.indexOf('?')
            // Without a '?', the whole trimmed input is treated as the query.
            if (i >= 0) raw.substring(i + 1) else raw
        }
        var duplicateKeys = false
        val params = mutableMapOf<String, String>()
        query.split('&').forEach { pair ->
            if (pair.isEmpty()) return@forEach
            val eq = pair.indexOf('=')
            // Pairs without '=' are dropped, while "key=" keeps an empty value.
            if (eq < 0) return@forEach
            val key = pair.substring(0, eq).lowercase()
            val rawValue = pair.substring(eq + 1)
            // A malformed percent escape makes decoding throw, so the undecoded text is kept. '+'
            // decodes to a space.
            val value = runCatching { URLDecoder.decode(rawValue, "UTF-8") }.getOrDefault(rawValue)
            // The first occurrence of a key wins; repeats are only flagged.
            if (params.containsKey(key)) duplicateKeys = true else params[key] = value
        }

        return FiscalCode(
            raw,
            params["t"]?.let(::parseTime),
            params["s"]?.let(FiscalSum::kopecksOrNull),
            params["fn"]?.takeIf { it.isNotEmpty() },
            params["i"]?.takeIf { it.isNotEmpty() },
            params["fp"]?.takeIf { it.isNotEmpty() },
            params["n"]?.toIntOrNull(),
            duplicateKeys,
        )
    }

    private fun parseTime(value: String): FiscalLocalTime? {
        val trimmed = value.trim()
        val parts = trimmed.split('T')
        if (parts.size != 2) return null
        val (date, time) = parts
        // The value must be eight date digits, a 'T', then four or six time digits. With four time
        // digits the second becomes 0.
        if (date.length != 8 || (time.length != 6 && time.length != 4)) return null
        if (!date.all { it in '0'..'9' } || !time.all { it in '0'..'9' }) return null

        val year = date.substring(0, 4).toInt()
        val month = date.substring(4, 6).toInt()
        val day = date.substring(6, 8).toInt()
        val hour = time.substring(0, 2).toInt()
        val minute = time.substring(2, 4).toInt()
        val second = if (time.length == 6) time.substring(4, 6).toInt() else 0
        if (
            month !in 1..12 || day !in 1..31 || hour !in 0..23 || minute !in 0..59 || second !in 0..59
        ) {
            return null
        }
        return FiscalLocalTime(year, month, day, hour, minute, second, trimmed)
    }
}
