/*
 * Serializable loss record whose defaults let any missing JSON key decode as an empty string or
 * zero.
 */
package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

@Serializable data class LossLine(
    val loss_type: String = "",
    val title: String = "",
    val amount: Long = 0,
    val cases: Int = 0,
    val people: Int = 0,
)
