/*
 * Holds a list of user id strings, serialized under the JSON key user_ids.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable
internal data class ChatMembersIn(val user_ids: List<String>)
