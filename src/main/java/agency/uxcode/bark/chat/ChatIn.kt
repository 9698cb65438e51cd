/*
 * Serializable chat input; every field has a default, so absent JSON keys still decode.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable
data class ChatIn(
    val kind: String = "direct",
    val title: String? = null,
    val member_ids: List<String> = emptyList(),
)
