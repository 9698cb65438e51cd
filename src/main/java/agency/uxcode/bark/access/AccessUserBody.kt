/*
 * Serializable user payload with login, display name and roles; roles default to empty.
 */
package agency.uxcode.bark.access

import kotlinx.serialization.Serializable

@Serializable data class AccessUserBody(val login: String, val display_name: String, val roles: List<String> = emptyList())
