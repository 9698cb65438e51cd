/*
 * Serializable payload with an optional avatar_file_id that defaults to null when absent from
 * input.
 */
package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

@Serializable
internal data class МоёЛицо(val avatar_file_id: String? = null)
