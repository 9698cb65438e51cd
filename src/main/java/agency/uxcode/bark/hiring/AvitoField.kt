/*
 * Serializable field record: only id is required, and absent keys decode to their defaults.
 */
package agency.uxcode.bark.hiring

import kotlinx.serialization.Serializable

@Serializable
data class AvitoField(
    val id: String,
    val field_code: String = "",
    val value_text: String? = null,
    val source_title: String = ""
)
