/*
 * Models an auth result (tokens, expiry, minimum app version and user) for kotlinx.serialization.
 */
package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

/**
 * The snake_case property names are kept because they become the serialized keys.
 */
@Serializable
data class AuthResponse(
    val access_token: String,
    val refresh_token: String,
    val expires_in: Int,
    val min_app_version: String,
    val user: AuthUser,
)
