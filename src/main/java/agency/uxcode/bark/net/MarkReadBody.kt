/*
 * Serializable wrapper for a list of string ids, encoded under the JSON key ids.
 */
package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

@Serializable data class MarkReadBody(val ids: List<String>)
