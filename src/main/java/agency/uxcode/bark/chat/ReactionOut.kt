/*
 * Serializable emoji summary; user ids default to empty and mine to false.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable
data class ReactionOut(
    val emoji: String,
    val user_ids: List<String> = emptyList(),
    val mine: Boolean = false,
) {
    /**
     * Has no backing field, so it is not serialized; equals the user id count, zero when empty.
     */
    val count: Int
        get() = user_ids.size
}
