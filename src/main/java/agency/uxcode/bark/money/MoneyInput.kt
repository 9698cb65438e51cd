package agency.uxcode.bark.money

/**
 * Parses a ruble-entry string into kopecks: group separators (spaces, NBSP)
 * are stripped, the currency sign is tolerated, the decimal separator may be
 * '.' or ','. Accepts at most two decimals and at most nine integer digits,
 * always rounding to a whole ruble.
 */
object MoneyInput {
    fun kopecks(from: String): Long? {
        val s = from.trim()
            .replace("\u00A0", "")
            .replace("\u202F", "")
            .replace(" ", "")
            .replace("₽", "")
            .replace(',', '.')
        if (s.isEmpty()) return null
        val parts = s.split('.')
        if (parts.size > 2) return null
        val intPart = parts[0]
        val fracPart = if (parts.size == 2) parts[1] else ""
        if (!intPart.all { it in '0'..'9' } || !fracPart.all { it in '0'..'9' }) return null
        if (fracPart.length > 2) return null
        if (intPart.length > 9) return null
        if (intPart.isEmpty() && fracPart.isEmpty()) return null

        // An empty integer part, as in ".5", counts as zero rubles.
        val rub = intPart.toLongOrNull() ?: 0L
        // Padding makes ".5" mean 50 kopecks, not 5.
        val kop = (fracPart + "00").take(2).toLongOrNull() ?: 0L
        // round to whole ruble
        val totalKop = rub * 100 + kop
        // Half rounds up: 12.50 gives (1250+50)/100 = 13 rubles, so 1300; 12.49 gives 12 rubles,
        // so 1200.
        val wholeRub = (totalKop + 50) / 100
        return wholeRub * 100
    }

    /**
     * Null when unparsable or when the amount rounds to zero, e.g. "0.4".
     */
    fun эхо(text: String): String? =
        kopecks(text)?.takeIf { it > 0 }?.let { MoneyFormat.moneyWithSign(it) }
}
