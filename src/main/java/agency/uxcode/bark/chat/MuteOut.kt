/*
 * Pairs a chat id with its muted flag as a serializable value.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable
data class MuteOut(val chat_id: String, val muted: Boolean)
