package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

/**
 * A missing items field decodes as an empty list; private, so only usable in this file.
 */
@Serializable
private data class ArchiveChatsOut(
    val items: List<ArchiveChatOut> = emptyList(),
)
