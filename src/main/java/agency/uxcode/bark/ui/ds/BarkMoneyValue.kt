package agency.uxcode.bark.ui.ds

/**
 * Three-state money display: different states must not collapse into one `0`.
 * Known(kopecks) is a real amount; Unknown(reason) is not-yet-known;
 * ZeroByRule(reason) is a zero with its reason beside it.
 */
sealed interface BarkMoneyValue {
    /**
     * Amount in kopecks, so 12345 means 123.45 in the main unit.
     */
    data class Known(val kopecks: Long) : BarkMoneyValue
    data class Unknown(val reason: String) : BarkMoneyValue
    data class ZeroByRule(val reason: String) : BarkMoneyValue

    companion object {
        /** Feed computed breakdowns through this: a zero becomes ZeroByRule with the given reason, not bare Known(0). */
        fun computed(kopecks: Long, zeroReason: String): BarkMoneyValue =
            if (kopecks != 0L) Known(kopecks)
            else ZeroByRule(zeroReason)
    }
}
