package agency.uxcode.bark.access

import kotlinx.serialization.Serializable

/**
 * Body for `PUT /users/{id}/roles`.
 */
@Serializable
data class AccessRolesBody(val roles: List<String>)
