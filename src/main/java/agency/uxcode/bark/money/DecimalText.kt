package agency.uxcode.bark.money

/**
 * Normalizes decimal text for display.
 */
object DecimalText {
    fun of(text: String?): String? {
        if (text.isNullOrEmpty()) return null
        // Without a point, trimming would turn "100" into "1".
        if (!text.contains('.')) return text

        // Trailing zeros after the point carry no meaning in display.
        val trimmed = text.trimEnd('0')
        val canonical = if (trimmed.endsWith('.')) trimmed.dropLast(1) else trimmed
        // ".0" trims to nothing, shown as "0".
        if (canonical.isEmpty()) return "0"

        return canonical.replace('.', ',')
    }
}
