/*
 * Serializable record of a revoked count and user_id, both optional when decoding.
 */
package agency.uxcode.bark.access

import kotlinx.serialization.Serializable

@Serializable
data class AccessInviteRevoked(val revoked: Int = 0, val user_id: String = "")
