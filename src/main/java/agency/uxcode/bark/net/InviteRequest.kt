/*
 * Serializable body carrying an invite code plus a device kind and device name as strings.
 */
package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

@Serializable data class InviteRequest(
    val code: String,
    val device_kind: String,
    val device_name: String,
)
