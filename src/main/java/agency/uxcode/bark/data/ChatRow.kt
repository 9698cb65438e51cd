/*
 * Holds one chat's list-level state as an immutable value: owner and kind, latest sequence and
 * preview, read position and unread count, loaded-history bounds, and optional peer, assistant and
 * pinned-message details.
 */
package agency.uxcode.bark.data

/**
 * As a data class, equals and copy cover every field; the last seven default to null or false, so
 * callers may leave them out.
 */
data class ChatRow(
    val chatId: String,
    val ownerId: String,
    val kind: String,
    val title: String?,
    val siteId: String?,
    val siteName: String?,
    val lastSeq: Long,
    val lastMessageAt: Long?,
    val lastPreview: String?,
    val lastReadSeq: Long,
    val unread: Int,
    val muted: Boolean,
    val oldestLoadedSeq: Long?,
    val historyComplete: Boolean,
    val highWaterSeq: Long,
    val deviceTs: Long,
    val peerName: String? = null,
    val peerAvatarFileId: String? = null,
    val peerUserId: String? = null,
    val isAssistant: Boolean = false,
    val botCode: String? = null,
    val pinnedMessageId: String? = null,
    val pinnedPreview: String? = null,
)
