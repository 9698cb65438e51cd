/*
 * Serializable one-field wrapper; текст has no default, so decoding input without it fails.
 */
package agency.uxcode.bark.hiring

import kotlinx.serialization.Serializable

@Serializable
internal data class ТекстIn(val текст: String)
