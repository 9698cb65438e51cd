/*
 * Serializable payload whose refresh_token property name is used as its serialized key.
 */
package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(val refresh_token: String)
