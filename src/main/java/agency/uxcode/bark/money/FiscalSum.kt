/*
 * Converts a decimal money string into whole kopecks, keeping the sign. kopecks reports each
 * rejection as a ParseException carrying a Failure reason, and kopecksOrNull turns any such
 * rejection into null.
 */
package agency.uxcode.bark.money

object FiscalSum {
    sealed interface Failure {
        data object Empty : Failure
        data object NotANumber : Failure
        data object TooLarge : Failure
    }

    class ParseException(val failure: Failure) : Exception(failure.toString())

    private const val MAX_RUBLE_DIGITS = 15
    private val removedSpaces = setOf(' ', '\u00a0')

    fun kopecksOrNull(raw: String): Long? = try {
        kopecks(raw)
    } catch (_: ParseException) {
        null
    }

    @Throws(ParseException::class)
    fun kopecks(raw: String): Long {
        // Spaces and no-break spaces are removed anywhere, and a comma counts as the decimal
        // point, so "1 234,5" becomes "1234.5".
        val normalized = raw.trim()
            .filterNot { it in removedSpaces }
            .replace(',', '.')
        val negative = normalized.startsWith("-")
        val unsigned = if (normalized.startsWith("-") || normalized.startsWith("+")) {
            normalized.substring(1)
        } else {
            normalized
        }
        // Blank input or a lone sign stops here.
        if (unsigned.isEmpty()) throw ParseException(Failure.Empty)

        val dot = unsigned.indexOf('.')
        val rubleText = if (dot >= 0) unsigned.substring(0, dot) else unsigned
        val kopeckText = if (dot >= 0) unsigned.substring(dot + 1) else ""
        // ".5" is read as 0 rubles. A second point leaves a non-digit in kopeckText, giving
        // NotANumber.
        val rubles = rubleText.ifEmpty { "0" }
        if (!rubles.isAsciiDigits() || (kopeckText.isNotEmpty() && !kopeckText.isAsciiDigits())) {
            throw ParseException(Failure.NotANumber)
        }
        // The digit limit is checked before conversion, and any overflow of the Long arithmetic
        // below is also reported as TooLarge.
        if (rubles.length > MAX_RUBLE_DIGITS) throw ParseException(Failure.TooLarge)

        // Only the first two fractional digits are used; missing ones count as zero.
        val decimal = (kopeckText + "00").take(2)
        val rubleValue = rubles.toLongOrNull() ?: throw ParseException(Failure.TooLarge)
        val decimalValue = decimal.toLongOrNull() ?: throw ParseException(Failure.TooLarge)
        // For "1234.5": 1234 × 100 + 50 = 123450, which is negated when a leading '-' was present.
        return try {
            if (negative) {
                -Math.addExact(Math.multiplyExact(rubleValue, 100L), decimalValue)
            } else {
                Math.addExact(Math.multiplyExact(rubleValue, 100L), decimalValue)
            }
        } catch (_: ArithmeticException) {
            throw ParseException(Failure.TooLarge)
        }
    }

    private fun String.isAsciiDigits(): Boolean = isNotEmpty() && all { it in '0'..'9' }
}
