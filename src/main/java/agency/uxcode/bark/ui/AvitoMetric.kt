package agency.uxcode.bark.ui

import kotlinx.serialization.Serializable

@Serializable
data class AvitoMetric(
    val now: Int = 0,
    val was: Int = 0,
) {
    /**
     * Разница now - was; null, если оба значения нулевые
     */
    val delta: Int?
        get() {
            if (was == 0 && now == 0) return null
            // For example, now 5 and was 8 give -3; now 0 and was 4 give -4.
            return now - was
        }
}
