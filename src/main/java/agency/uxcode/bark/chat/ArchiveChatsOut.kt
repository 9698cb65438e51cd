package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

/**
 * A missing items field decodes as an empty list; internal to the module.
 */
@Serializable
internal data class ArchiveChatsOut(
    val items: List<ArchiveChatOut> = emptyList(),
)
