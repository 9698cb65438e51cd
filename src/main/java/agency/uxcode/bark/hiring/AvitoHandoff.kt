/*
 * Serializable handoff record: only id is required, and absent detail or resolved_at decode as
 * null.
 */
package agency.uxcode.bark.hiring

import kotlinx.serialization.Serializable

@Serializable
data class AvitoHandoff(
    val id: String,
    val reason_title: String = "",
    val detail: String? = null,
    val resolved_at: String? = null
)
