/*
 * Serializable payload carrying a single required muted flag, which has no default.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable
data class MuteIn(val muted: Boolean)
