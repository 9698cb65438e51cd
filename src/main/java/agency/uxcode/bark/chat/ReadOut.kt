/*
 * Serializable record of chat_id, last_read_seq and an unread count.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable data class ReadOut(val chat_id: String, val last_read_seq: Int, val unread: Int)
