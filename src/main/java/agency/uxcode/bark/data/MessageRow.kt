package agency.uxcode.bark.data

/** Сообщение чата. */
data class MessageRow(
    val localId: String,
    val serverId: String?,
    val chatId: String,
    val ownerId: String,
    val seq: Long?,
    val kind: String,
    val authorUserId: String?,
    val authorName: String?,
    val body: String?,
    val fileId: String?,
    val entity: String?,
    val entityId: String?,
    val createdAtServer: Long?,
    val createdAtDevice: Long,
    val editedAt: Long?,
    val localState: Int,
    val failReason: String?,
    val transcript: String?,
    val attachName: String?,
    val searchText: String?,
    /** Ответ на сообщение. null — обычное сообщение. */
    val replyToServerId: String?,
    /** Снимок композированного ответа. */
    val replyPreview: String?,
    val replyAuthorName: String?,
    val forwardedFromChatId: String?,
    val forwardedAuthorName: String?,
    val isPinned: Boolean,
    /** JSON реакций. */
    val reactionsJson: String = "",
)
