/*
 * Serializable record of three strings, all defaulted, so decoding input may omit any of them.
 */
package agency.uxcode.bark.hiring

import kotlinx.serialization.Serializable

@Serializable
internal data class ИтогOut(
    val dialog_id: String = "",
    val исход: String = "",
    val примечание: String = ""
)
