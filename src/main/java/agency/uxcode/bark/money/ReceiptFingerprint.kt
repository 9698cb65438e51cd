package agency.uxcode.bark.money

/**
 * Отпечаток чека. Три части через `:` без пробелов:
 * нормализация — `digitsOnly(raw)`. Все три (фн/и/фп) обязательны, иначе null.
 */
object ReceiptFingerprint {
    fun make(fn: String?, i: String?, fp: String?): String? {
        val fnDigits = digitsOnly(fn ?: ""); val iDigits = digitsOnly(i ?: ""); val fpDigits = digitsOnly(fp ?: "")
        // A part with no ASCII digits counts as missing, like null.
        if (fnDigits.isEmpty() || iDigits.isEmpty() || fpDigits.isEmpty()) return null
        // Example: "12 34", "5", "6-7" gives "1234:5:67".
        return "$fnDigits:$iDigits:$fpDigits"
    }

    private fun digitsOnly(s: String): String = s.filter { it in '0'..'9' }
}
