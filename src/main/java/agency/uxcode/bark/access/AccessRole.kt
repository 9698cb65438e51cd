package agency.uxcode.bark.access

import kotlinx.serialization.Serializable

/**
 * A role from the role catalogue returned by `GET /users/roles`.
 */
@Serializable
data class AccessRole(
    val code: String,
    val title: String,
    val short: String = "",
    val scope: String = "all",
)
