package agency.uxcode.bark.money

/**
 * Money in the discreet-money idiom the product uses — stored in kopecks, shown as whole roubles
 * grouped with a non-breaking space, no kopeck noise. One place, no drift.
 */
object MoneyFormat {
    private const val GROUP_SEPARATOR = "\u00A0"

    /** "1 240", "−25", "0" — whole roubles (rounded half-up from kopecks). Grouping NBSP is not a typo. */
    fun money(kopecks: Long): String {
        val neg = kopecks < 0
        val abs = (kopecks.let { if (neg) -it else it } + 50) / 100 // round half-up from kopecks to whole roubles, so 49.5 ₽ reads as 50 ₽, not 49
        val digits = abs.toString()
        val grouped = buildString {
            var rest = digits
            // Peels off three digits at a time from the right, so 12400 becomes "12 400".
            while (rest.length > 3) {
                insert(0, rest.substring(rest.length - 3))
                insert(0, GROUP_SEPARATOR)
                rest = rest.substring(0, rest.length - 3)
            }
            insert(0, rest)
        }
        // Under half a rouble, e.g. −40 kopecks, rounds to 0 and prints "0", never "−0". The sign
        // is U+2212, not a hyphen.
        return (if (neg && abs != 0L) "\u2212" else "") + grouped
    }

    fun moneyWithSign(kopecks: Long): String = "${money(kopecks)}\u00A0₽"
}
