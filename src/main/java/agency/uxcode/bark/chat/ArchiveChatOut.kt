/*
 * Describes one archived chat for kotlinx serialization; absent messages or authors counts decode
 * as zero.
 */
package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

@Serializable
data class ArchiveChatOut(
    val source_chat: String,
    val messages: Int = 0,
    val first_on: String,
    val last_on: String,
    val authors: Int = 0,
)
