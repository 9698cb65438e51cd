/*
 * Holds the assistant summary's counts and metrics; defaults let kotlinx decoding fill any absent
 * JSON key with zero, AvitoMetric() or null.
 */
package agency.uxcode.bark.ui

import kotlinx.serialization.Serializable

@Serializable
data class AvitoSummary(
    val waiting_questions: Int = 0,
    val dialogs_active: Int = 0,
    val answered: AvitoMetric = AvitoMetric(),
    val qualified: AvitoMetric = AvitoMetric(),
    val handed_over: AvitoMetric = AvitoMetric(),
    val note: String? = null,
)
