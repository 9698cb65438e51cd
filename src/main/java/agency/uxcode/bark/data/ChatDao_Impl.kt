package agency.uxcode.bark.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.annotation.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ConvertToStringTemplate")
@Generated(
    value = ["androidx.room.RoomProcessor"],
)
public class ChatDao_Impl(
    __db: RoomDatabase,
) : ChatDao {
    private val db: RoomDatabase

    private val insertAdapterOfMessageRow: EntityInsertAdapter<MessageRow>

    private val upsertAdapterOfChatRow: EntityUpsertAdapter<ChatRow>

    private val upsertAdapterOfMessageRow: EntityUpsertAdapter<MessageRow>
    init {
        this.db = __db
        this.insertAdapterOfMessageRow = object : EntityInsertAdapter<MessageRow>() {
            protected override fun createQuery(): String =
                "INSERT OR IGNORE INTO `chat_message` (`localId`,`serverId`,`chatId`,`ownerId`,`seq`,`kind`,`authorUserId`,`authorName`,`body`,`fileId`,`entity`,`entityId`,`createdAtServer`,`createdAtDevice`,`editedAt`,`localState`,`failReason`,`transcript`,`attachName`,`searchText`,`replyToServerId`,`replyPreview`,`replyAuthorName`,`forwardedFromChatId`,`forwardedAuthorName`,`isPinned`,`reactionsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: MessageRow) {
                statement.bindText(1, entity.localId)
                val _tmpServerId: String? = entity.serverId
                if (_tmpServerId == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmpServerId)
                }
                statement.bindText(3, entity.chatId)
                statement.bindText(4, entity.ownerId)
                val _tmpSeq: Long? = entity.seq
                if (_tmpSeq == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpSeq)
                }
                statement.bindText(6, entity.kind)
                val _tmpAuthorUserId: String? = entity.authorUserId
                if (_tmpAuthorUserId == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpAuthorUserId)
                }
                val _tmpAuthorName: String? = entity.authorName
                if (_tmpAuthorName == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmpAuthorName)
                }
                val _tmpBody: String? = entity.body
                if (_tmpBody == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindText(9, _tmpBody)
                }
                val _tmpFileId: String? = entity.fileId
                if (_tmpFileId == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindText(10, _tmpFileId)
                }
                val _tmpEntity: String? = entity.entity
                if (_tmpEntity == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, _tmpEntity)
                }
                val _tmpEntityId: String? = entity.entityId
                if (_tmpEntityId == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpEntityId)
                }
                val _tmpCreatedAtServer: Long? = entity.createdAtServer
                if (_tmpCreatedAtServer == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindLong(13, _tmpCreatedAtServer)
                }
                statement.bindLong(14, entity.createdAtDevice)
                val _tmpEditedAt: Long? = entity.editedAt
                if (_tmpEditedAt == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindLong(15, _tmpEditedAt)
                }
                statement.bindLong(16, entity.localState.toLong())
                val _tmpFailReason: String? = entity.failReason
                if (_tmpFailReason == null) {
                    statement.bindNull(17)
                } else {
                    statement.bindText(17, _tmpFailReason)
                }
                val _tmpTranscript: String? = entity.transcript
                if (_tmpTranscript == null) {
                    statement.bindNull(18)
                } else {
                    statement.bindText(18, _tmpTranscript)
                }
                val _tmpAttachName: String? = entity.attachName
                if (_tmpAttachName == null) {
                    statement.bindNull(19)
                } else {
                    statement.bindText(19, _tmpAttachName)
                }
                val _tmpSearchText: String? = entity.searchText
                if (_tmpSearchText == null) {
                    statement.bindNull(20)
                } else {
                    statement.bindText(20, _tmpSearchText)
                }
                val _tmpReplyToServerId: String? = entity.replyToServerId
                if (_tmpReplyToServerId == null) {
                    statement.bindNull(21)
                } else {
                    statement.bindText(21, _tmpReplyToServerId)
                }
                val _tmpReplyPreview: String? = entity.replyPreview
                if (_tmpReplyPreview == null) {
                    statement.bindNull(22)
                } else {
                    statement.bindText(22, _tmpReplyPreview)
                }
                val _tmpReplyAuthorName: String? = entity.replyAuthorName
                if (_tmpReplyAuthorName == null) {
                    statement.bindNull(23)
                } else {
                    statement.bindText(23, _tmpReplyAuthorName)
                }
                val _tmpForwardedFromChatId: String? = entity.forwardedFromChatId
                if (_tmpForwardedFromChatId == null) {
                    statement.bindNull(24)
                } else {
                    statement.bindText(24, _tmpForwardedFromChatId)
                }
                val _tmpForwardedAuthorName: String? = entity.forwardedAuthorName
                if (_tmpForwardedAuthorName == null) {
                    statement.bindNull(25)
                } else {
                    statement.bindText(25, _tmpForwardedAuthorName)
                }
                val _tmp: Int = if (entity.isPinned) 1 else 0
                statement.bindLong(26, _tmp.toLong())
                statement.bindText(27, entity.reactionsJson)
            }
        }
        this.upsertAdapterOfChatRow = EntityUpsertAdapter<ChatRow>(object :
                EntityInsertAdapter<ChatRow>() {
                protected override fun createQuery(): String =
                    "INSERT INTO `chat` (`chatId`,`ownerId`,`kind`,`title`,`siteId`,`siteName`,`lastSeq`,`lastMessageAt`,`lastPreview`,`lastReadSeq`,`unread`,`muted`,`oldestLoadedSeq`,`historyComplete`,`highWaterSeq`,`deviceTs`,`peerName`,`peerAvatarFileId`,`peerUserId`,`isAssistant`,`botCode`,`pinnedMessageId`,`pinnedPreview`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

                protected override fun bind(statement: SQLiteStatement, entity: ChatRow) {
                    statement.bindText(1, entity.chatId)
                    statement.bindText(2, entity.ownerId)
                    statement.bindText(3, entity.kind)
                    val _tmpTitle: String? = entity.title
                    if (_tmpTitle == null) {
                        statement.bindNull(4)
                    } else {
                        statement.bindText(4, _tmpTitle)
                    }
                    val _tmpSiteId: String? = entity.siteId
                    if (_tmpSiteId == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindText(5, _tmpSiteId)
                    }
                    val _tmpSiteName: String? = entity.siteName
                    if (_tmpSiteName == null) {
                        statement.bindNull(6)
                    } else {
                        statement.bindText(6, _tmpSiteName)
                    }
                    statement.bindLong(7, entity.lastSeq)
                    val _tmpLastMessageAt: Long? = entity.lastMessageAt
                    if (_tmpLastMessageAt == null) {
                        statement.bindNull(8)
                    } else {
                        statement.bindLong(8, _tmpLastMessageAt)
                    }
                    val _tmpLastPreview: String? = entity.lastPreview
                    if (_tmpLastPreview == null) {
                        statement.bindNull(9)
                    } else {
                        statement.bindText(9, _tmpLastPreview)
                    }
                    statement.bindLong(10, entity.lastReadSeq)
                    statement.bindLong(11, entity.unread.toLong())
                    val _tmp: Int = if (entity.muted) 1 else 0
                    statement.bindLong(12, _tmp.toLong())
                    val _tmpOldestLoadedSeq: Long? = entity.oldestLoadedSeq
                    if (_tmpOldestLoadedSeq == null) {
                        statement.bindNull(13)
                    } else {
                        statement.bindLong(13, _tmpOldestLoadedSeq)
                    }
                    val _tmp_1: Int = if (entity.historyComplete) 1 else 0
                    statement.bindLong(14, _tmp_1.toLong())
                    statement.bindLong(15, entity.highWaterSeq)
                    statement.bindLong(16, entity.deviceTs)
                    val _tmpPeerName: String? = entity.peerName
                    if (_tmpPeerName == null) {
                        statement.bindNull(17)
                    } else {
                        statement.bindText(17, _tmpPeerName)
                    }
                    val _tmpPeerAvatarFileId: String? = entity.peerAvatarFileId
                    if (_tmpPeerAvatarFileId == null) {
                        statement.bindNull(18)
                    } else {
                        statement.bindText(18, _tmpPeerAvatarFileId)
                    }
                    val _tmpPeerUserId: String? = entity.peerUserId
                    if (_tmpPeerUserId == null) {
                        statement.bindNull(19)
                    } else {
                        statement.bindText(19, _tmpPeerUserId)
                    }
                    val _tmp_2: Int = if (entity.isAssistant) 1 else 0
                    statement.bindLong(20, _tmp_2.toLong())
                    val _tmpBotCode: String? = entity.botCode
                    if (_tmpBotCode == null) {
                        statement.bindNull(21)
                    } else {
                        statement.bindText(21, _tmpBotCode)
                    }
                    val _tmpPinnedMessageId: String? = entity.pinnedMessageId
                    if (_tmpPinnedMessageId == null) {
                        statement.bindNull(22)
                    } else {
                        statement.bindText(22, _tmpPinnedMessageId)
                    }
                    val _tmpPinnedPreview: String? = entity.pinnedPreview
                    if (_tmpPinnedPreview == null) {
                        statement.bindNull(23)
                    } else {
                        statement.bindText(23, _tmpPinnedPreview)
                    }
                }
            }, object : EntityDeleteOrUpdateAdapter<ChatRow>() {
                protected override fun createQuery(): String =
                    "UPDATE `chat` SET `chatId` = ?,`ownerId` = ?,`kind` = ?,`title` = ?,`siteId` = ?,`siteName` = ?,`lastSeq` = ?,`lastMessageAt` = ?,`lastPreview` = ?,`lastReadSeq` = ?,`unread` = ?,`muted` = ?,`oldestLoadedSeq` = ?,`historyComplete` = ?,`highWaterSeq` = ?,`deviceTs` = ?,`peerName` = ?,`peerAvatarFileId` = ?,`peerUserId` = ?,`isAssistant` = ?,`botCode` = ?,`pinnedMessageId` = ?,`pinnedPreview` = ? WHERE `chatId` = ?"

                protected override fun bind(statement: SQLiteStatement, entity: ChatRow) {
                    statement.bindText(1, entity.chatId)
                    statement.bindText(2, entity.ownerId)
                    statement.bindText(3, entity.kind)
                    val _tmpTitle: String? = entity.title
                    if (_tmpTitle == null) {
                        statement.bindNull(4)
                    } else {
                        statement.bindText(4, _tmpTitle)
                    }
                    val _tmpSiteId: String? = entity.siteId
                    if (_tmpSiteId == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindText(5, _tmpSiteId)
                    }
                    val _tmpSiteName: String? = entity.siteName
                    if (_tmpSiteName == null) {
                        statement.bindNull(6)
                    } else {
                        statement.bindText(6, _tmpSiteName)
                    }
                    statement.bindLong(7, entity.lastSeq)
                    val _tmpLastMessageAt: Long? = entity.lastMessageAt
                    if (_tmpLastMessageAt == null) {
                        statement.bindNull(8)
                    } else {
                        statement.bindLong(8, _tmpLastMessageAt)
                    }
                    val _tmpLastPreview: String? = entity.lastPreview
                    if (_tmpLastPreview == null) {
                        statement.bindNull(9)
                    } else {
                        statement.bindText(9, _tmpLastPreview)
                    }
                    statement.bindLong(10, entity.lastReadSeq)
                    statement.bindLong(11, entity.unread.toLong())
                    val _tmp: Int = if (entity.muted) 1 else 0
                    statement.bindLong(12, _tmp.toLong())
                    val _tmpOldestLoadedSeq: Long? = entity.oldestLoadedSeq
                    if (_tmpOldestLoadedSeq == null) {
                        statement.bindNull(13)
                    } else {
                        statement.bindLong(13, _tmpOldestLoadedSeq)
                    }
                    val _tmp_1: Int = if (entity.historyComplete) 1 else 0
                    statement.bindLong(14, _tmp_1.toLong())
                    statement.bindLong(15, entity.highWaterSeq)
                    statement.bindLong(16, entity.deviceTs)
                    val _tmpPeerName: String? = entity.peerName
                    if (_tmpPeerName == null) {
                        statement.bindNull(17)
                    } else {
                        statement.bindText(17, _tmpPeerName)
                    }
                    val _tmpPeerAvatarFileId: String? = entity.peerAvatarFileId
                    if (_tmpPeerAvatarFileId == null) {
                        statement.bindNull(18)
                    } else {
                        statement.bindText(18, _tmpPeerAvatarFileId)
                    }
                    val _tmpPeerUserId: String? = entity.peerUserId
                    if (_tmpPeerUserId == null) {
                        statement.bindNull(19)
                    } else {
                        statement.bindText(19, _tmpPeerUserId)
                    }
                    val _tmp_2: Int = if (entity.isAssistant) 1 else 0
                    statement.bindLong(20, _tmp_2.toLong())
                    val _tmpBotCode: String? = entity.botCode
                    if (_tmpBotCode == null) {
                        statement.bindNull(21)
                    } else {
                        statement.bindText(21, _tmpBotCode)
                    }
                    val _tmpPinnedMessageId: String? = entity.pinnedMessageId
                    if (_tmpPinnedMessageId == null) {
                        statement.bindNull(22)
                    } else {
                        statement.bindText(22, _tmpPinnedMessageId)
                    }
                    val _tmpPinnedPreview: String? = entity.pinnedPreview
                    if (_tmpPinnedPreview == null) {
                        statement.bindNull(23)
                    } else {
                        statement.bindText(23, _tmpPinnedPreview)
                    }
                    statement.bindText(24, entity.chatId)
                }
            })
        this.upsertAdapterOfMessageRow = EntityUpsertAdapter<MessageRow>(object :
                EntityInsertAdapter<MessageRow>() {
                protected override fun createQuery(): String =
                    "INSERT INTO `chat_message` (`localId`,`serverId`,`chatId`,`ownerId`,`seq`,`kind`,`authorUserId`,`authorName`,`body`,`fileId`,`entity`,`entityId`,`createdAtServer`,`createdAtDevice`,`editedAt`,`localState`,`failReason`,`transcript`,`attachName`,`searchText`,`replyToServerId`,`replyPreview`,`replyAuthorName`,`forwardedFromChatId`,`forwardedAuthorName`,`isPinned`,`reactionsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

                protected override fun bind(statement: SQLiteStatement, entity: MessageRow) {
                    statement.bindText(1, entity.localId)
                    val _tmpServerId: String? = entity.serverId
                    if (_tmpServerId == null) {
                        statement.bindNull(2)
                    } else {
                        statement.bindText(2, _tmpServerId)
                    }
                    statement.bindText(3, entity.chatId)
                    statement.bindText(4, entity.ownerId)
                    val _tmpSeq: Long? = entity.seq
                    if (_tmpSeq == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindLong(5, _tmpSeq)
                    }
                    statement.bindText(6, entity.kind)
                    val _tmpAuthorUserId: String? = entity.authorUserId
                    if (_tmpAuthorUserId == null) {
                        statement.bindNull(7)
                    } else {
                        statement.bindText(7, _tmpAuthorUserId)
                    }
                    val _tmpAuthorName: String? = entity.authorName
                    if (_tmpAuthorName == null) {
                        statement.bindNull(8)
                    } else {
                        statement.bindText(8, _tmpAuthorName)
                    }
                    val _tmpBody: String? = entity.body
                    if (_tmpBody == null) {
                        statement.bindNull(9)
                    } else {
                        statement.bindText(9, _tmpBody)
                    }
                    val _tmpFileId: String? = entity.fileId
                    if (_tmpFileId == null) {
                        statement.bindNull(10)
                    } else {
                        statement.bindText(10, _tmpFileId)
                    }
                    val _tmpEntity: String? = entity.entity
                    if (_tmpEntity == null) {
                        statement.bindNull(11)
                    } else {
                        statement.bindText(11, _tmpEntity)
                    }
                    val _tmpEntityId: String? = entity.entityId
                    if (_tmpEntityId == null) {
                        statement.bindNull(12)
                    } else {
                        statement.bindText(12, _tmpEntityId)
                    }
                    val _tmpCreatedAtServer: Long? = entity.createdAtServer
                    if (_tmpCreatedAtServer == null) {
                        statement.bindNull(13)
                    } else {
                        statement.bindLong(13, _tmpCreatedAtServer)
                    }
                    statement.bindLong(14, entity.createdAtDevice)
                    val _tmpEditedAt: Long? = entity.editedAt
                    if (_tmpEditedAt == null) {
                        statement.bindNull(15)
                    } else {
                        statement.bindLong(15, _tmpEditedAt)
                    }
                    statement.bindLong(16, entity.localState.toLong())
                    val _tmpFailReason: String? = entity.failReason
                    if (_tmpFailReason == null) {
                        statement.bindNull(17)
                    } else {
                        statement.bindText(17, _tmpFailReason)
                    }
                    val _tmpTranscript: String? = entity.transcript
                    if (_tmpTranscript == null) {
                        statement.bindNull(18)
                    } else {
                        statement.bindText(18, _tmpTranscript)
                    }
                    val _tmpAttachName: String? = entity.attachName
                    if (_tmpAttachName == null) {
                        statement.bindNull(19)
                    } else {
                        statement.bindText(19, _tmpAttachName)
                    }
                    val _tmpSearchText: String? = entity.searchText
                    if (_tmpSearchText == null) {
                        statement.bindNull(20)
                    } else {
                        statement.bindText(20, _tmpSearchText)
                    }
                    val _tmpReplyToServerId: String? = entity.replyToServerId
                    if (_tmpReplyToServerId == null) {
                        statement.bindNull(21)
                    } else {
                        statement.bindText(21, _tmpReplyToServerId)
                    }
                    val _tmpReplyPreview: String? = entity.replyPreview
                    if (_tmpReplyPreview == null) {
                        statement.bindNull(22)
                    } else {
                        statement.bindText(22, _tmpReplyPreview)
                    }
                    val _tmpReplyAuthorName: String? = entity.replyAuthorName
                    if (_tmpReplyAuthorName == null) {
                        statement.bindNull(23)
                    } else {
                        statement.bindText(23, _tmpReplyAuthorName)
                    }
                    val _tmpForwardedFromChatId: String? = entity.forwardedFromChatId
                    if (_tmpForwardedFromChatId == null) {
                        statement.bindNull(24)
                    } else {
                        statement.bindText(24, _tmpForwardedFromChatId)
                    }
                    val _tmpForwardedAuthorName: String? = entity.forwardedAuthorName
                    if (_tmpForwardedAuthorName == null) {
                        statement.bindNull(25)
                    } else {
                        statement.bindText(25, _tmpForwardedAuthorName)
                    }
                    val _tmp: Int = if (entity.isPinned) 1 else 0
                    statement.bindLong(26, _tmp.toLong())
                    statement.bindText(27, entity.reactionsJson)
                }
            }, object : EntityDeleteOrUpdateAdapter<MessageRow>() {
                protected override fun createQuery(): String =
                    "UPDATE `chat_message` SET `localId` = ?,`serverId` = ?,`chatId` = ?,`ownerId` = ?,`seq` = ?,`kind` = ?,`authorUserId` = ?,`authorName` = ?,`body` = ?,`fileId` = ?,`entity` = ?,`entityId` = ?,`createdAtServer` = ?,`createdAtDevice` = ?,`editedAt` = ?,`localState` = ?,`failReason` = ?,`transcript` = ?,`attachName` = ?,`searchText` = ?,`replyToServerId` = ?,`replyPreview` = ?,`replyAuthorName` = ?,`forwardedFromChatId` = ?,`forwardedAuthorName` = ?,`isPinned` = ?,`reactionsJson` = ? WHERE `localId` = ?"

                protected override fun bind(statement: SQLiteStatement, entity: MessageRow) {
                    statement.bindText(1, entity.localId)
                    val _tmpServerId: String? = entity.serverId
                    if (_tmpServerId == null) {
                        statement.bindNull(2)
                    } else {
                        statement.bindText(2, _tmpServerId)
                    }
                    statement.bindText(3, entity.chatId)
                    statement.bindText(4, entity.ownerId)
                    val _tmpSeq: Long? = entity.seq
                    if (_tmpSeq == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindLong(5, _tmpSeq)
                    }
                    statement.bindText(6, entity.kind)
                    val _tmpAuthorUserId: String? = entity.authorUserId
                    if (_tmpAuthorUserId == null) {
                        statement.bindNull(7)
                    } else {
                        statement.bindText(7, _tmpAuthorUserId)
                    }
                    val _tmpAuthorName: String? = entity.authorName
                    if (_tmpAuthorName == null) {
                        statement.bindNull(8)
                    } else {
                        statement.bindText(8, _tmpAuthorName)
                    }
                    val _tmpBody: String? = entity.body
                    if (_tmpBody == null) {
                        statement.bindNull(9)
                    } else {
                        statement.bindText(9, _tmpBody)
                    }
                    val _tmpFileId: String? = entity.fileId
                    if (_tmpFileId == null) {
                        statement.bindNull(10)
                    } else {
                        statement.bindText(10, _tmpFileId)
                    }
                    val _tmpEntity: String? = entity.entity
                    if (_tmpEntity == null) {
                        statement.bindNull(11)
                    } else {
                        statement.bindText(11, _tmpEntity)
                    }
                    val _tmpEntityId: String? = entity.entityId
                    if (_tmpEntityId == null) {
                        statement.bindNull(12)
                    } else {
                        statement.bindText(12, _tmpEntityId)
                    }
                    val _tmpCreatedAtServer: Long? = entity.createdAtServer
                    if (_tmpCreatedAtServer == null) {
                        statement.bindNull(13)
                    } else {
                        statement.bindLong(13, _tmpCreatedAtServer)
                    }
                    statement.bindLong(14, entity.createdAtDevice)
                    val _tmpEditedAt: Long? = entity.editedAt
                    if (_tmpEditedAt == null) {
                        statement.bindNull(15)
                    } else {
                        statement.bindLong(15, _tmpEditedAt)
                    }
                    statement.bindLong(16, entity.localState.toLong())
                    val _tmpFailReason: String? = entity.failReason
                    if (_tmpFailReason == null) {
                        statement.bindNull(17)
                    } else {
                        statement.bindText(17, _tmpFailReason)
                    }
                    val _tmpTranscript: String? = entity.transcript
                    if (_tmpTranscript == null) {
                        statement.bindNull(18)
                    } else {
                        statement.bindText(18, _tmpTranscript)
                    }
                    val _tmpAttachName: String? = entity.attachName
                    if (_tmpAttachName == null) {
                        statement.bindNull(19)
                    } else {
                        statement.bindText(19, _tmpAttachName)
                    }
                    val _tmpSearchText: String? = entity.searchText
                    if (_tmpSearchText == null) {
                        statement.bindNull(20)
                    } else {
                        statement.bindText(20, _tmpSearchText)
                    }
                    val _tmpReplyToServerId: String? = entity.replyToServerId
                    if (_tmpReplyToServerId == null) {
                        statement.bindNull(21)
                    } else {
                        statement.bindText(21, _tmpReplyToServerId)
                    }
                    val _tmpReplyPreview: String? = entity.replyPreview
                    if (_tmpReplyPreview == null) {
                        statement.bindNull(22)
                    } else {
                        statement.bindText(22, _tmpReplyPreview)
                    }
                    val _tmpReplyAuthorName: String? = entity.replyAuthorName
                    if (_tmpReplyAuthorName == null) {
                        statement.bindNull(23)
                    } else {
                        statement.bindText(23, _tmpReplyAuthorName)
                    }
                    val _tmpForwardedFromChatId: String? = entity.forwardedFromChatId
                    if (_tmpForwardedFromChatId == null) {
                        statement.bindNull(24)
                    } else {
                        statement.bindText(24, _tmpForwardedFromChatId)
                    }
                    val _tmpForwardedAuthorName: String? = entity.forwardedAuthorName
                    if (_tmpForwardedAuthorName == null) {
                        statement.bindNull(25)
                    } else {
                        statement.bindText(25, _tmpForwardedAuthorName)
                    }
                    val _tmp: Int = if (entity.isPinned) 1 else 0
                    statement.bindLong(26, _tmp.toLong())
                    statement.bindText(27, entity.reactionsJson)
                    statement.bindText(28, entity.localId)
                }
            })
    }

    public override suspend fun putMessage(row: MessageRow): Unit = performSuspending(db, false, true) { _connection ->
        insertAdapterOfMessageRow.insert(_connection, row)
    }

    public override suspend fun upsertChats(rows: List<ChatRow>): Unit = performSuspending(db, false, true) { _connection ->
        upsertAdapterOfChatRow.upsert(_connection, rows)
    }

    public override suspend fun upsertChat(row: ChatRow): Unit = performSuspending(db, false, true) { _connection ->
        upsertAdapterOfChatRow.upsert(_connection, row)
    }

    public override suspend fun upsertMessages(rows: List<MessageRow>): Unit = performSuspending(db, false, true) { _connection ->
        upsertAdapterOfMessageRow.upsert(_connection, rows)
    }

    public override fun chatsFlow(ownerId: String): Flow<List<ChatRow>> {
        val _sql: String = "SELECT * FROM chat WHERE ownerId = ? ORDER BY isAssistant DESC, lastMessageAt IS NULL, lastMessageAt DESC, chatId DESC"
        return createFlow(db, false, arrayOf("chat")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, ownerId)
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfSiteId: Int = getColumnIndexOrThrow(_stmt, "siteId")
                val _columnIndexOfSiteName: Int = getColumnIndexOrThrow(_stmt, "siteName")
                val _columnIndexOfLastSeq: Int = getColumnIndexOrThrow(_stmt, "lastSeq")
                val _columnIndexOfLastMessageAt: Int = getColumnIndexOrThrow(_stmt, "lastMessageAt")
                val _columnIndexOfLastPreview: Int = getColumnIndexOrThrow(_stmt, "lastPreview")
                val _columnIndexOfLastReadSeq: Int = getColumnIndexOrThrow(_stmt, "lastReadSeq")
                val _columnIndexOfUnread: Int = getColumnIndexOrThrow(_stmt, "unread")
                val _columnIndexOfMuted: Int = getColumnIndexOrThrow(_stmt, "muted")
                val _columnIndexOfOldestLoadedSeq: Int = getColumnIndexOrThrow(_stmt, "oldestLoadedSeq")
                val _columnIndexOfHistoryComplete: Int = getColumnIndexOrThrow(_stmt, "historyComplete")
                val _columnIndexOfHighWaterSeq: Int = getColumnIndexOrThrow(_stmt, "highWaterSeq")
                val _columnIndexOfDeviceTs: Int = getColumnIndexOrThrow(_stmt, "deviceTs")
                val _columnIndexOfPeerName: Int = getColumnIndexOrThrow(_stmt, "peerName")
                val _columnIndexOfPeerAvatarFileId: Int = getColumnIndexOrThrow(_stmt, "peerAvatarFileId")
                val _columnIndexOfPeerUserId: Int = getColumnIndexOrThrow(_stmt, "peerUserId")
                val _columnIndexOfIsAssistant: Int = getColumnIndexOrThrow(_stmt, "isAssistant")
                val _columnIndexOfBotCode: Int = getColumnIndexOrThrow(_stmt, "botCode")
                val _columnIndexOfPinnedMessageId: Int = getColumnIndexOrThrow(_stmt, "pinnedMessageId")
                val _columnIndexOfPinnedPreview: Int = getColumnIndexOrThrow(_stmt, "pinnedPreview")
                val _result: MutableList<ChatRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ChatRow
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpOwnerId: String
                    _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpTitle: String?
                    if (_stmt.isNull(_columnIndexOfTitle)) {
                        _tmpTitle = null
                    } else {
                        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    }
                    val _tmpSiteId: String?
                    if (_stmt.isNull(_columnIndexOfSiteId)) {
                        _tmpSiteId = null
                    } else {
                        _tmpSiteId = _stmt.getText(_columnIndexOfSiteId)
                    }
                    val _tmpSiteName: String?
                    if (_stmt.isNull(_columnIndexOfSiteName)) {
                        _tmpSiteName = null
                    } else {
                        _tmpSiteName = _stmt.getText(_columnIndexOfSiteName)
                    }
                    val _tmpLastSeq: Long
                    _tmpLastSeq = _stmt.getLong(_columnIndexOfLastSeq)
                    val _tmpLastMessageAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
                        _tmpLastMessageAt = null
                    } else {
                        _tmpLastMessageAt = _stmt.getLong(_columnIndexOfLastMessageAt)
                    }
                    val _tmpLastPreview: String?
                    if (_stmt.isNull(_columnIndexOfLastPreview)) {
                        _tmpLastPreview = null
                    } else {
                        _tmpLastPreview = _stmt.getText(_columnIndexOfLastPreview)
                    }
                    val _tmpLastReadSeq: Long
                    _tmpLastReadSeq = _stmt.getLong(_columnIndexOfLastReadSeq)
                    val _tmpUnread: Int
                    _tmpUnread = _stmt.getLong(_columnIndexOfUnread).toInt()
                    val _tmpMuted: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfMuted).toInt()
                    _tmpMuted = _tmp != 0
                    val _tmpOldestLoadedSeq: Long?
                    if (_stmt.isNull(_columnIndexOfOldestLoadedSeq)) {
                        _tmpOldestLoadedSeq = null
                    } else {
                        _tmpOldestLoadedSeq = _stmt.getLong(_columnIndexOfOldestLoadedSeq)
                    }
                    val _tmpHistoryComplete: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfHistoryComplete).toInt()
                    _tmpHistoryComplete = _tmp_1 != 0
                    val _tmpHighWaterSeq: Long
                    _tmpHighWaterSeq = _stmt.getLong(_columnIndexOfHighWaterSeq)
                    val _tmpDeviceTs: Long
                    _tmpDeviceTs = _stmt.getLong(_columnIndexOfDeviceTs)
                    val _tmpPeerName: String?
                    if (_stmt.isNull(_columnIndexOfPeerName)) {
                        _tmpPeerName = null
                    } else {
                        _tmpPeerName = _stmt.getText(_columnIndexOfPeerName)
                    }
                    val _tmpPeerAvatarFileId: String?
                    if (_stmt.isNull(_columnIndexOfPeerAvatarFileId)) {
                        _tmpPeerAvatarFileId = null
                    } else {
                        _tmpPeerAvatarFileId = _stmt.getText(_columnIndexOfPeerAvatarFileId)
                    }
                    val _tmpPeerUserId: String?
                    if (_stmt.isNull(_columnIndexOfPeerUserId)) {
                        _tmpPeerUserId = null
                    } else {
                        _tmpPeerUserId = _stmt.getText(_columnIndexOfPeerUserId)
                    }
                    val _tmpIsAssistant: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsAssistant).toInt()
                    _tmpIsAssistant = _tmp_2 != 0
                    val _tmpBotCode: String?
                    if (_stmt.isNull(_columnIndexOfBotCode)) {
                        _tmpBotCode = null
                    } else {
                        _tmpBotCode = _stmt.getText(_columnIndexOfBotCode)
                    }
                    val _tmpPinnedMessageId: String?
                    if (_stmt.isNull(_columnIndexOfPinnedMessageId)) {
                        _tmpPinnedMessageId = null
                    } else {
                        _tmpPinnedMessageId = _stmt.getText(_columnIndexOfPinnedMessageId)
                    }
                    val _tmpPinnedPreview: String?
                    if (_stmt.isNull(_columnIndexOfPinnedPreview)) {
                        _tmpPinnedPreview = null
                    } else {
                        _tmpPinnedPreview = _stmt.getText(_columnIndexOfPinnedPreview)
                    }
                    _item = ChatRow(_tmpChatId,_tmpOwnerId,_tmpKind,_tmpTitle,_tmpSiteId,_tmpSiteName,_tmpLastSeq,_tmpLastMessageAt,_tmpLastPreview,_tmpLastReadSeq,_tmpUnread,_tmpMuted,_tmpOldestLoadedSeq,_tmpHistoryComplete,_tmpHighWaterSeq,_tmpDeviceTs,_tmpPeerName,_tmpPeerAvatarFileId,_tmpPeerUserId,_tmpIsAssistant,_tmpBotCode,_tmpPinnedMessageId,_tmpPinnedPreview)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun chat(chatId: String): ChatRow? {
        val _sql: String = "SELECT * FROM chat WHERE chatId = ?"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, chatId)
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfSiteId: Int = getColumnIndexOrThrow(_stmt, "siteId")
                val _columnIndexOfSiteName: Int = getColumnIndexOrThrow(_stmt, "siteName")
                val _columnIndexOfLastSeq: Int = getColumnIndexOrThrow(_stmt, "lastSeq")
                val _columnIndexOfLastMessageAt: Int = getColumnIndexOrThrow(_stmt, "lastMessageAt")
                val _columnIndexOfLastPreview: Int = getColumnIndexOrThrow(_stmt, "lastPreview")
                val _columnIndexOfLastReadSeq: Int = getColumnIndexOrThrow(_stmt, "lastReadSeq")
                val _columnIndexOfUnread: Int = getColumnIndexOrThrow(_stmt, "unread")
                val _columnIndexOfMuted: Int = getColumnIndexOrThrow(_stmt, "muted")
                val _columnIndexOfOldestLoadedSeq: Int = getColumnIndexOrThrow(_stmt, "oldestLoadedSeq")
                val _columnIndexOfHistoryComplete: Int = getColumnIndexOrThrow(_stmt, "historyComplete")
                val _columnIndexOfHighWaterSeq: Int = getColumnIndexOrThrow(_stmt, "highWaterSeq")
                val _columnIndexOfDeviceTs: Int = getColumnIndexOrThrow(_stmt, "deviceTs")
                val _columnIndexOfPeerName: Int = getColumnIndexOrThrow(_stmt, "peerName")
                val _columnIndexOfPeerAvatarFileId: Int = getColumnIndexOrThrow(_stmt, "peerAvatarFileId")
                val _columnIndexOfPeerUserId: Int = getColumnIndexOrThrow(_stmt, "peerUserId")
                val _columnIndexOfIsAssistant: Int = getColumnIndexOrThrow(_stmt, "isAssistant")
                val _columnIndexOfBotCode: Int = getColumnIndexOrThrow(_stmt, "botCode")
                val _columnIndexOfPinnedMessageId: Int = getColumnIndexOrThrow(_stmt, "pinnedMessageId")
                val _columnIndexOfPinnedPreview: Int = getColumnIndexOrThrow(_stmt, "pinnedPreview")
                val _result: ChatRow?
                if (_stmt.step()) {
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpOwnerId: String
                    _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpTitle: String?
                    if (_stmt.isNull(_columnIndexOfTitle)) {
                        _tmpTitle = null
                    } else {
                        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    }
                    val _tmpSiteId: String?
                    if (_stmt.isNull(_columnIndexOfSiteId)) {
                        _tmpSiteId = null
                    } else {
                        _tmpSiteId = _stmt.getText(_columnIndexOfSiteId)
                    }
                    val _tmpSiteName: String?
                    if (_stmt.isNull(_columnIndexOfSiteName)) {
                        _tmpSiteName = null
                    } else {
                        _tmpSiteName = _stmt.getText(_columnIndexOfSiteName)
                    }
                    val _tmpLastSeq: Long
                    _tmpLastSeq = _stmt.getLong(_columnIndexOfLastSeq)
                    val _tmpLastMessageAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
                        _tmpLastMessageAt = null
                    } else {
                        _tmpLastMessageAt = _stmt.getLong(_columnIndexOfLastMessageAt)
                    }
                    val _tmpLastPreview: String?
                    if (_stmt.isNull(_columnIndexOfLastPreview)) {
                        _tmpLastPreview = null
                    } else {
                        _tmpLastPreview = _stmt.getText(_columnIndexOfLastPreview)
                    }
                    val _tmpLastReadSeq: Long
                    _tmpLastReadSeq = _stmt.getLong(_columnIndexOfLastReadSeq)
                    val _tmpUnread: Int
                    _tmpUnread = _stmt.getLong(_columnIndexOfUnread).toInt()
                    val _tmpMuted: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfMuted).toInt()
                    _tmpMuted = _tmp != 0
                    val _tmpOldestLoadedSeq: Long?
                    if (_stmt.isNull(_columnIndexOfOldestLoadedSeq)) {
                        _tmpOldestLoadedSeq = null
                    } else {
                        _tmpOldestLoadedSeq = _stmt.getLong(_columnIndexOfOldestLoadedSeq)
                    }
                    val _tmpHistoryComplete: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfHistoryComplete).toInt()
                    _tmpHistoryComplete = _tmp_1 != 0
                    val _tmpHighWaterSeq: Long
                    _tmpHighWaterSeq = _stmt.getLong(_columnIndexOfHighWaterSeq)
                    val _tmpDeviceTs: Long
                    _tmpDeviceTs = _stmt.getLong(_columnIndexOfDeviceTs)
                    val _tmpPeerName: String?
                    if (_stmt.isNull(_columnIndexOfPeerName)) {
                        _tmpPeerName = null
                    } else {
                        _tmpPeerName = _stmt.getText(_columnIndexOfPeerName)
                    }
                    val _tmpPeerAvatarFileId: String?
                    if (_stmt.isNull(_columnIndexOfPeerAvatarFileId)) {
                        _tmpPeerAvatarFileId = null
                    } else {
                        _tmpPeerAvatarFileId = _stmt.getText(_columnIndexOfPeerAvatarFileId)
                    }
                    val _tmpPeerUserId: String?
                    if (_stmt.isNull(_columnIndexOfPeerUserId)) {
                        _tmpPeerUserId = null
                    } else {
                        _tmpPeerUserId = _stmt.getText(_columnIndexOfPeerUserId)
                    }
                    val _tmpIsAssistant: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsAssistant).toInt()
                    _tmpIsAssistant = _tmp_2 != 0
                    val _tmpBotCode: String?
                    if (_stmt.isNull(_columnIndexOfBotCode)) {
                        _tmpBotCode = null
                    } else {
                        _tmpBotCode = _stmt.getText(_columnIndexOfBotCode)
                    }
                    val _tmpPinnedMessageId: String?
                    if (_stmt.isNull(_columnIndexOfPinnedMessageId)) {
                        _tmpPinnedMessageId = null
                    } else {
                        _tmpPinnedMessageId = _stmt.getText(_columnIndexOfPinnedMessageId)
                    }
                    val _tmpPinnedPreview: String?
                    if (_stmt.isNull(_columnIndexOfPinnedPreview)) {
                        _tmpPinnedPreview = null
                    } else {
                        _tmpPinnedPreview = _stmt.getText(_columnIndexOfPinnedPreview)
                    }
                    _result = ChatRow(_tmpChatId,_tmpOwnerId,_tmpKind,_tmpTitle,_tmpSiteId,_tmpSiteName,_tmpLastSeq,_tmpLastMessageAt,_tmpLastPreview,_tmpLastReadSeq,_tmpUnread,_tmpMuted,_tmpOldestLoadedSeq,_tmpHistoryComplete,_tmpHighWaterSeq,_tmpDeviceTs,_tmpPeerName,_tmpPeerAvatarFileId,_tmpPeerUserId,_tmpIsAssistant,_tmpBotCode,_tmpPinnedMessageId,_tmpPinnedPreview)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun chatFlow(chatId: String): Flow<ChatRow?> {
        val _sql: String = "SELECT * FROM chat WHERE chatId = ?"
        return createFlow(db, false, arrayOf("chat")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, chatId)
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfSiteId: Int = getColumnIndexOrThrow(_stmt, "siteId")
                val _columnIndexOfSiteName: Int = getColumnIndexOrThrow(_stmt, "siteName")
                val _columnIndexOfLastSeq: Int = getColumnIndexOrThrow(_stmt, "lastSeq")
                val _columnIndexOfLastMessageAt: Int = getColumnIndexOrThrow(_stmt, "lastMessageAt")
                val _columnIndexOfLastPreview: Int = getColumnIndexOrThrow(_stmt, "lastPreview")
                val _columnIndexOfLastReadSeq: Int = getColumnIndexOrThrow(_stmt, "lastReadSeq")
                val _columnIndexOfUnread: Int = getColumnIndexOrThrow(_stmt, "unread")
                val _columnIndexOfMuted: Int = getColumnIndexOrThrow(_stmt, "muted")
                val _columnIndexOfOldestLoadedSeq: Int = getColumnIndexOrThrow(_stmt, "oldestLoadedSeq")
                val _columnIndexOfHistoryComplete: Int = getColumnIndexOrThrow(_stmt, "historyComplete")
                val _columnIndexOfHighWaterSeq: Int = getColumnIndexOrThrow(_stmt, "highWaterSeq")
                val _columnIndexOfDeviceTs: Int = getColumnIndexOrThrow(_stmt, "deviceTs")
                val _columnIndexOfPeerName: Int = getColumnIndexOrThrow(_stmt, "peerName")
                val _columnIndexOfPeerAvatarFileId: Int = getColumnIndexOrThrow(_stmt, "peerAvatarFileId")
                val _columnIndexOfPeerUserId: Int = getColumnIndexOrThrow(_stmt, "peerUserId")
                val _columnIndexOfIsAssistant: Int = getColumnIndexOrThrow(_stmt, "isAssistant")
                val _columnIndexOfBotCode: Int = getColumnIndexOrThrow(_stmt, "botCode")
                val _columnIndexOfPinnedMessageId: Int = getColumnIndexOrThrow(_stmt, "pinnedMessageId")
                val _columnIndexOfPinnedPreview: Int = getColumnIndexOrThrow(_stmt, "pinnedPreview")
                val _result: ChatRow?
                if (_stmt.step()) {
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpOwnerId: String
                    _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpTitle: String?
                    if (_stmt.isNull(_columnIndexOfTitle)) {
                        _tmpTitle = null
                    } else {
                        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    }
                    val _tmpSiteId: String?
                    if (_stmt.isNull(_columnIndexOfSiteId)) {
                        _tmpSiteId = null
                    } else {
                        _tmpSiteId = _stmt.getText(_columnIndexOfSiteId)
                    }
                    val _tmpSiteName: String?
                    if (_stmt.isNull(_columnIndexOfSiteName)) {
                        _tmpSiteName = null
                    } else {
                        _tmpSiteName = _stmt.getText(_columnIndexOfSiteName)
                    }
                    val _tmpLastSeq: Long
                    _tmpLastSeq = _stmt.getLong(_columnIndexOfLastSeq)
                    val _tmpLastMessageAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
                        _tmpLastMessageAt = null
                    } else {
                        _tmpLastMessageAt = _stmt.getLong(_columnIndexOfLastMessageAt)
                    }
                    val _tmpLastPreview: String?
                    if (_stmt.isNull(_columnIndexOfLastPreview)) {
                        _tmpLastPreview = null
                    } else {
                        _tmpLastPreview = _stmt.getText(_columnIndexOfLastPreview)
                    }
                    val _tmpLastReadSeq: Long
                    _tmpLastReadSeq = _stmt.getLong(_columnIndexOfLastReadSeq)
                    val _tmpUnread: Int
                    _tmpUnread = _stmt.getLong(_columnIndexOfUnread).toInt()
                    val _tmpMuted: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfMuted).toInt()
                    _tmpMuted = _tmp != 0
                    val _tmpOldestLoadedSeq: Long?
                    if (_stmt.isNull(_columnIndexOfOldestLoadedSeq)) {
                        _tmpOldestLoadedSeq = null
                    } else {
                        _tmpOldestLoadedSeq = _stmt.getLong(_columnIndexOfOldestLoadedSeq)
                    }
                    val _tmpHistoryComplete: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfHistoryComplete).toInt()
                    _tmpHistoryComplete = _tmp_1 != 0
                    val _tmpHighWaterSeq: Long
                    _tmpHighWaterSeq = _stmt.getLong(_columnIndexOfHighWaterSeq)
                    val _tmpDeviceTs: Long
                    _tmpDeviceTs = _stmt.getLong(_columnIndexOfDeviceTs)
                    val _tmpPeerName: String?
                    if (_stmt.isNull(_columnIndexOfPeerName)) {
                        _tmpPeerName = null
                    } else {
                        _tmpPeerName = _stmt.getText(_columnIndexOfPeerName)
                    }
                    val _tmpPeerAvatarFileId: String?
                    if (_stmt.isNull(_columnIndexOfPeerAvatarFileId)) {
                        _tmpPeerAvatarFileId = null
                    } else {
                        _tmpPeerAvatarFileId = _stmt.getText(_columnIndexOfPeerAvatarFileId)
                    }
                    val _tmpPeerUserId: String?
                    if (_stmt.isNull(_columnIndexOfPeerUserId)) {
                        _tmpPeerUserId = null
                    } else {
                        _tmpPeerUserId = _stmt.getText(_columnIndexOfPeerUserId)
                    }
                    val _tmpIsAssistant: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsAssistant).toInt()
                    _tmpIsAssistant = _tmp_2 != 0
                    val _tmpBotCode: String?
                    if (_stmt.isNull(_columnIndexOfBotCode)) {
                        _tmpBotCode = null
                    } else {
                        _tmpBotCode = _stmt.getText(_columnIndexOfBotCode)
                    }
                    val _tmpPinnedMessageId: String?
                    if (_stmt.isNull(_columnIndexOfPinnedMessageId)) {
                        _tmpPinnedMessageId = null
                    } else {
                        _tmpPinnedMessageId = _stmt.getText(_columnIndexOfPinnedMessageId)
                    }
                    val _tmpPinnedPreview: String?
                    if (_stmt.isNull(_columnIndexOfPinnedPreview)) {
                        _tmpPinnedPreview = null
                    } else {
                        _tmpPinnedPreview = _stmt.getText(_columnIndexOfPinnedPreview)
                    }
                    _result = ChatRow(_tmpChatId,_tmpOwnerId,_tmpKind,_tmpTitle,_tmpSiteId,_tmpSiteName,_tmpLastSeq,_tmpLastMessageAt,_tmpLastPreview,_tmpLastReadSeq,_tmpUnread,_tmpMuted,_tmpOldestLoadedSeq,_tmpHistoryComplete,_tmpHighWaterSeq,_tmpDeviceTs,_tmpPeerName,_tmpPeerAvatarFileId,_tmpPeerUserId,_tmpIsAssistant,_tmpBotCode,_tmpPinnedMessageId,_tmpPinnedPreview)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun messagesFlow(chatId: String): Flow<List<MessageRow>> {
        val _sql: String = "SELECT * FROM chat_message WHERE chatId = ? ORDER BY (seq IS NULL), seq, createdAtDevice, localId"
        return createFlow(db, false, arrayOf("chat_message")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, chatId)
                val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
                val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfAuthorUserId: Int = getColumnIndexOrThrow(_stmt, "authorUserId")
                val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
                val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
                val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
                val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
                val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
                val _columnIndexOfCreatedAtServer: Int = getColumnIndexOrThrow(_stmt, "createdAtServer")
                val _columnIndexOfCreatedAtDevice: Int = getColumnIndexOrThrow(_stmt, "createdAtDevice")
                val _columnIndexOfEditedAt: Int = getColumnIndexOrThrow(_stmt, "editedAt")
                val _columnIndexOfLocalState: Int = getColumnIndexOrThrow(_stmt, "localState")
                val _columnIndexOfFailReason: Int = getColumnIndexOrThrow(_stmt, "failReason")
                val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
                val _columnIndexOfAttachName: Int = getColumnIndexOrThrow(_stmt, "attachName")
                val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
                val _columnIndexOfReplyToServerId: Int = getColumnIndexOrThrow(_stmt, "replyToServerId")
                val _columnIndexOfReplyPreview: Int = getColumnIndexOrThrow(_stmt, "replyPreview")
                val _columnIndexOfReplyAuthorName: Int = getColumnIndexOrThrow(_stmt, "replyAuthorName")
                val _columnIndexOfForwardedFromChatId: Int = getColumnIndexOrThrow(_stmt, "forwardedFromChatId")
                val _columnIndexOfForwardedAuthorName: Int = getColumnIndexOrThrow(_stmt, "forwardedAuthorName")
                val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
                val _columnIndexOfReactionsJson: Int = getColumnIndexOrThrow(_stmt, "reactionsJson")
                val _result: MutableList<MessageRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: MessageRow
                    val _tmpLocalId: String
                    _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
                    val _tmpServerId: String?
                    if (_stmt.isNull(_columnIndexOfServerId)) {
                        _tmpServerId = null
                    } else {
                        _tmpServerId = _stmt.getText(_columnIndexOfServerId)
                    }
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpOwnerId: String
                    _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
                    val _tmpSeq: Long?
                    if (_stmt.isNull(_columnIndexOfSeq)) {
                        _tmpSeq = null
                    } else {
                        _tmpSeq = _stmt.getLong(_columnIndexOfSeq)
                    }
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpAuthorUserId: String?
                    if (_stmt.isNull(_columnIndexOfAuthorUserId)) {
                        _tmpAuthorUserId = null
                    } else {
                        _tmpAuthorUserId = _stmt.getText(_columnIndexOfAuthorUserId)
                    }
                    val _tmpAuthorName: String?
                    if (_stmt.isNull(_columnIndexOfAuthorName)) {
                        _tmpAuthorName = null
                    } else {
                        _tmpAuthorName = _stmt.getText(_columnIndexOfAuthorName)
                    }
                    val _tmpBody: String?
                    if (_stmt.isNull(_columnIndexOfBody)) {
                        _tmpBody = null
                    } else {
                        _tmpBody = _stmt.getText(_columnIndexOfBody)
                    }
                    val _tmpFileId: String?
                    if (_stmt.isNull(_columnIndexOfFileId)) {
                        _tmpFileId = null
                    } else {
                        _tmpFileId = _stmt.getText(_columnIndexOfFileId)
                    }
                    val _tmpEntity: String?
                    if (_stmt.isNull(_columnIndexOfEntity)) {
                        _tmpEntity = null
                    } else {
                        _tmpEntity = _stmt.getText(_columnIndexOfEntity)
                    }
                    val _tmpEntityId: String?
                    if (_stmt.isNull(_columnIndexOfEntityId)) {
                        _tmpEntityId = null
                    } else {
                        _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
                    }
                    val _tmpCreatedAtServer: Long?
                    if (_stmt.isNull(_columnIndexOfCreatedAtServer)) {
                        _tmpCreatedAtServer = null
                    } else {
                        _tmpCreatedAtServer = _stmt.getLong(_columnIndexOfCreatedAtServer)
                    }
                    val _tmpCreatedAtDevice: Long
                    _tmpCreatedAtDevice = _stmt.getLong(_columnIndexOfCreatedAtDevice)
                    val _tmpEditedAt: Long?
                    if (_stmt.isNull(_columnIndexOfEditedAt)) {
                        _tmpEditedAt = null
                    } else {
                        _tmpEditedAt = _stmt.getLong(_columnIndexOfEditedAt)
                    }
                    val _tmpLocalState: Int
                    _tmpLocalState = _stmt.getLong(_columnIndexOfLocalState).toInt()
                    val _tmpFailReason: String?
                    if (_stmt.isNull(_columnIndexOfFailReason)) {
                        _tmpFailReason = null
                    } else {
                        _tmpFailReason = _stmt.getText(_columnIndexOfFailReason)
                    }
                    val _tmpTranscript: String?
                    if (_stmt.isNull(_columnIndexOfTranscript)) {
                        _tmpTranscript = null
                    } else {
                        _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
                    }
                    val _tmpAttachName: String?
                    if (_stmt.isNull(_columnIndexOfAttachName)) {
                        _tmpAttachName = null
                    } else {
                        _tmpAttachName = _stmt.getText(_columnIndexOfAttachName)
                    }
                    val _tmpSearchText: String?
                    if (_stmt.isNull(_columnIndexOfSearchText)) {
                        _tmpSearchText = null
                    } else {
                        _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
                    }
                    val _tmpReplyToServerId: String?
                    if (_stmt.isNull(_columnIndexOfReplyToServerId)) {
                        _tmpReplyToServerId = null
                    } else {
                        _tmpReplyToServerId = _stmt.getText(_columnIndexOfReplyToServerId)
                    }
                    val _tmpReplyPreview: String?
                    if (_stmt.isNull(_columnIndexOfReplyPreview)) {
                        _tmpReplyPreview = null
                    } else {
                        _tmpReplyPreview = _stmt.getText(_columnIndexOfReplyPreview)
                    }
                    val _tmpReplyAuthorName: String?
                    if (_stmt.isNull(_columnIndexOfReplyAuthorName)) {
                        _tmpReplyAuthorName = null
                    } else {
                        _tmpReplyAuthorName = _stmt.getText(_columnIndexOfReplyAuthorName)
                    }
                    val _tmpForwardedFromChatId: String?
                    if (_stmt.isNull(_columnIndexOfForwardedFromChatId)) {
                        _tmpForwardedFromChatId = null
                    } else {
                        _tmpForwardedFromChatId = _stmt.getText(_columnIndexOfForwardedFromChatId)
                    }
                    val _tmpForwardedAuthorName: String?
                    if (_stmt.isNull(_columnIndexOfForwardedAuthorName)) {
                        _tmpForwardedAuthorName = null
                    } else {
                        _tmpForwardedAuthorName = _stmt.getText(_columnIndexOfForwardedAuthorName)
                    }
                    val _tmpIsPinned: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                    _tmpIsPinned = _tmp != 0
                    val _tmpReactionsJson: String
                    _tmpReactionsJson = _stmt.getText(_columnIndexOfReactionsJson)
                    _item = MessageRow(_tmpLocalId,_tmpServerId,_tmpChatId,_tmpOwnerId,_tmpSeq,_tmpKind,_tmpAuthorUserId,_tmpAuthorName,_tmpBody,_tmpFileId,_tmpEntity,_tmpEntityId,_tmpCreatedAtServer,_tmpCreatedAtDevice,_tmpEditedAt,_tmpLocalState,_tmpFailReason,_tmpTranscript,_tmpAttachName,_tmpSearchText,_tmpReplyToServerId,_tmpReplyPreview,_tmpReplyAuthorName,_tmpForwardedFromChatId,_tmpForwardedAuthorName,_tmpIsPinned,_tmpReactionsJson)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun search(chatId: String, needle: String): List<MessageRow> {
        val _sql: String = "SELECT * FROM chat_message WHERE chatId = ? AND searchText LIKE '%' || ? || '%' ORDER BY (seq IS NULL), seq, createdAtDevice, localId"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, chatId)
                _argIndex = 2
                _stmt.bindText(_argIndex, needle)
                val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
                val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfAuthorUserId: Int = getColumnIndexOrThrow(_stmt, "authorUserId")
                val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
                val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
                val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
                val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
                val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
                val _columnIndexOfCreatedAtServer: Int = getColumnIndexOrThrow(_stmt, "createdAtServer")
                val _columnIndexOfCreatedAtDevice: Int = getColumnIndexOrThrow(_stmt, "createdAtDevice")
                val _columnIndexOfEditedAt: Int = getColumnIndexOrThrow(_stmt, "editedAt")
                val _columnIndexOfLocalState: Int = getColumnIndexOrThrow(_stmt, "localState")
                val _columnIndexOfFailReason: Int = getColumnIndexOrThrow(_stmt, "failReason")
                val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
                val _columnIndexOfAttachName: Int = getColumnIndexOrThrow(_stmt, "attachName")
                val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
                val _columnIndexOfReplyToServerId: Int = getColumnIndexOrThrow(_stmt, "replyToServerId")
                val _columnIndexOfReplyPreview: Int = getColumnIndexOrThrow(_stmt, "replyPreview")
                val _columnIndexOfReplyAuthorName: Int = getColumnIndexOrThrow(_stmt, "replyAuthorName")
                val _columnIndexOfForwardedFromChatId: Int = getColumnIndexOrThrow(_stmt, "forwardedFromChatId")
                val _columnIndexOfForwardedAuthorName: Int = getColumnIndexOrThrow(_stmt, "forwardedAuthorName")
                val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
                val _columnIndexOfReactionsJson: Int = getColumnIndexOrThrow(_stmt, "reactionsJson")
                val _result: MutableList<MessageRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: MessageRow
                    val _tmpLocalId: String
                    _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
                    val _tmpServerId: String?
                    if (_stmt.isNull(_columnIndexOfServerId)) {
                        _tmpServerId = null
                    } else {
                        _tmpServerId = _stmt.getText(_columnIndexOfServerId)
                    }
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpOwnerId: String
                    _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
                    val _tmpSeq: Long?
                    if (_stmt.isNull(_columnIndexOfSeq)) {
                        _tmpSeq = null
                    } else {
                        _tmpSeq = _stmt.getLong(_columnIndexOfSeq)
                    }
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpAuthorUserId: String?
                    if (_stmt.isNull(_columnIndexOfAuthorUserId)) {
                        _tmpAuthorUserId = null
                    } else {
                        _tmpAuthorUserId = _stmt.getText(_columnIndexOfAuthorUserId)
                    }
                    val _tmpAuthorName: String?
                    if (_stmt.isNull(_columnIndexOfAuthorName)) {
                        _tmpAuthorName = null
                    } else {
                        _tmpAuthorName = _stmt.getText(_columnIndexOfAuthorName)
                    }
                    val _tmpBody: String?
                    if (_stmt.isNull(_columnIndexOfBody)) {
                        _tmpBody = null
                    } else {
                        _tmpBody = _stmt.getText(_columnIndexOfBody)
                    }
                    val _tmpFileId: String?
                    if (_stmt.isNull(_columnIndexOfFileId)) {
                        _tmpFileId = null
                    } else {
                        _tmpFileId = _stmt.getText(_columnIndexOfFileId)
                    }
                    val _tmpEntity: String?
                    if (_stmt.isNull(_columnIndexOfEntity)) {
                        _tmpEntity = null
                    } else {
                        _tmpEntity = _stmt.getText(_columnIndexOfEntity)
                    }
                    val _tmpEntityId: String?
                    if (_stmt.isNull(_columnIndexOfEntityId)) {
                        _tmpEntityId = null
                    } else {
                        _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
                    }
                    val _tmpCreatedAtServer: Long?
                    if (_stmt.isNull(_columnIndexOfCreatedAtServer)) {
                        _tmpCreatedAtServer = null
                    } else {
                        _tmpCreatedAtServer = _stmt.getLong(_columnIndexOfCreatedAtServer)
                    }
                    val _tmpCreatedAtDevice: Long
                    _tmpCreatedAtDevice = _stmt.getLong(_columnIndexOfCreatedAtDevice)
                    val _tmpEditedAt: Long?
                    if (_stmt.isNull(_columnIndexOfEditedAt)) {
                        _tmpEditedAt = null
                    } else {
                        _tmpEditedAt = _stmt.getLong(_columnIndexOfEditedAt)
                    }
                    val _tmpLocalState: Int
                    _tmpLocalState = _stmt.getLong(_columnIndexOfLocalState).toInt()
                    val _tmpFailReason: String?
                    if (_stmt.isNull(_columnIndexOfFailReason)) {
                        _tmpFailReason = null
                    } else {
                        _tmpFailReason = _stmt.getText(_columnIndexOfFailReason)
                    }
                    val _tmpTranscript: String?
                    if (_stmt.isNull(_columnIndexOfTranscript)) {
                        _tmpTranscript = null
                    } else {
                        _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
                    }
                    val _tmpAttachName: String?
                    if (_stmt.isNull(_columnIndexOfAttachName)) {
                        _tmpAttachName = null
                    } else {
                        _tmpAttachName = _stmt.getText(_columnIndexOfAttachName)
                    }
                    val _tmpSearchText: String?
                    if (_stmt.isNull(_columnIndexOfSearchText)) {
                        _tmpSearchText = null
                    } else {
                        _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
                    }
                    val _tmpReplyToServerId: String?
                    if (_stmt.isNull(_columnIndexOfReplyToServerId)) {
                        _tmpReplyToServerId = null
                    } else {
                        _tmpReplyToServerId = _stmt.getText(_columnIndexOfReplyToServerId)
                    }
                    val _tmpReplyPreview: String?
                    if (_stmt.isNull(_columnIndexOfReplyPreview)) {
                        _tmpReplyPreview = null
                    } else {
                        _tmpReplyPreview = _stmt.getText(_columnIndexOfReplyPreview)
                    }
                    val _tmpReplyAuthorName: String?
                    if (_stmt.isNull(_columnIndexOfReplyAuthorName)) {
                        _tmpReplyAuthorName = null
                    } else {
                        _tmpReplyAuthorName = _stmt.getText(_columnIndexOfReplyAuthorName)
                    }
                    val _tmpForwardedFromChatId: String?
                    if (_stmt.isNull(_columnIndexOfForwardedFromChatId)) {
                        _tmpForwardedFromChatId = null
                    } else {
                        _tmpForwardedFromChatId = _stmt.getText(_columnIndexOfForwardedFromChatId)
                    }
                    val _tmpForwardedAuthorName: String?
                    if (_stmt.isNull(_columnIndexOfForwardedAuthorName)) {
                        _tmpForwardedAuthorName = null
                    } else {
                        _tmpForwardedAuthorName = _stmt.getText(_columnIndexOfForwardedAuthorName)
                    }
                    val _tmpIsPinned: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                    _tmpIsPinned = _tmp != 0
                    val _tmpReactionsJson: String
                    _tmpReactionsJson = _stmt.getText(_columnIndexOfReactionsJson)
                    _item = MessageRow(_tmpLocalId,_tmpServerId,_tmpChatId,_tmpOwnerId,_tmpSeq,_tmpKind,_tmpAuthorUserId,_tmpAuthorName,_tmpBody,_tmpFileId,_tmpEntity,_tmpEntityId,_tmpCreatedAtServer,_tmpCreatedAtDevice,_tmpEditedAt,_tmpLocalState,_tmpFailReason,_tmpTranscript,_tmpAttachName,_tmpSearchText,_tmpReplyToServerId,_tmpReplyPreview,_tmpReplyAuthorName,_tmpForwardedFromChatId,_tmpForwardedAuthorName,_tmpIsPinned,_tmpReactionsJson)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun message(localId: String): MessageRow? {
        val _sql: String = "SELECT * FROM chat_message WHERE localId = ?"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localId)
                val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
                val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfAuthorUserId: Int = getColumnIndexOrThrow(_stmt, "authorUserId")
                val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
                val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
                val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
                val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
                val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
                val _columnIndexOfCreatedAtServer: Int = getColumnIndexOrThrow(_stmt, "createdAtServer")
                val _columnIndexOfCreatedAtDevice: Int = getColumnIndexOrThrow(_stmt, "createdAtDevice")
                val _columnIndexOfEditedAt: Int = getColumnIndexOrThrow(_stmt, "editedAt")
                val _columnIndexOfLocalState: Int = getColumnIndexOrThrow(_stmt, "localState")
                val _columnIndexOfFailReason: Int = getColumnIndexOrThrow(_stmt, "failReason")
                val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
                val _columnIndexOfAttachName: Int = getColumnIndexOrThrow(_stmt, "attachName")
                val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
                val _columnIndexOfReplyToServerId: Int = getColumnIndexOrThrow(_stmt, "replyToServerId")
                val _columnIndexOfReplyPreview: Int = getColumnIndexOrThrow(_stmt, "replyPreview")
                val _columnIndexOfReplyAuthorName: Int = getColumnIndexOrThrow(_stmt, "replyAuthorName")
                val _columnIndexOfForwardedFromChatId: Int = getColumnIndexOrThrow(_stmt, "forwardedFromChatId")
                val _columnIndexOfForwardedAuthorName: Int = getColumnIndexOrThrow(_stmt, "forwardedAuthorName")
                val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
                val _columnIndexOfReactionsJson: Int = getColumnIndexOrThrow(_stmt, "reactionsJson")
                val _result: MessageRow?
                if (_stmt.step()) {
                    val _tmpLocalId: String
                    _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
                    val _tmpServerId: String?
                    if (_stmt.isNull(_columnIndexOfServerId)) {
                        _tmpServerId = null
                    } else {
                        _tmpServerId = _stmt.getText(_columnIndexOfServerId)
                    }
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpOwnerId: String
                    _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
                    val _tmpSeq: Long?
                    if (_stmt.isNull(_columnIndexOfSeq)) {
                        _tmpSeq = null
                    } else {
                        _tmpSeq = _stmt.getLong(_columnIndexOfSeq)
                    }
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpAuthorUserId: String?
                    if (_stmt.isNull(_columnIndexOfAuthorUserId)) {
                        _tmpAuthorUserId = null
                    } else {
                        _tmpAuthorUserId = _stmt.getText(_columnIndexOfAuthorUserId)
                    }
                    val _tmpAuthorName: String?
                    if (_stmt.isNull(_columnIndexOfAuthorName)) {
                        _tmpAuthorName = null
                    } else {
                        _tmpAuthorName = _stmt.getText(_columnIndexOfAuthorName)
                    }
                    val _tmpBody: String?
                    if (_stmt.isNull(_columnIndexOfBody)) {
                        _tmpBody = null
                    } else {
                        _tmpBody = _stmt.getText(_columnIndexOfBody)
                    }
                    val _tmpFileId: String?
                    if (_stmt.isNull(_columnIndexOfFileId)) {
                        _tmpFileId = null
                    } else {
                        _tmpFileId = _stmt.getText(_columnIndexOfFileId)
                    }
                    val _tmpEntity: String?
                    if (_stmt.isNull(_columnIndexOfEntity)) {
                        _tmpEntity = null
                    } else {
                        _tmpEntity = _stmt.getText(_columnIndexOfEntity)
                    }
                    val _tmpEntityId: String?
                    if (_stmt.isNull(_columnIndexOfEntityId)) {
                        _tmpEntityId = null
                    } else {
                        _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
                    }
                    val _tmpCreatedAtServer: Long?
                    if (_stmt.isNull(_columnIndexOfCreatedAtServer)) {
                        _tmpCreatedAtServer = null
                    } else {
                        _tmpCreatedAtServer = _stmt.getLong(_columnIndexOfCreatedAtServer)
                    }
                    val _tmpCreatedAtDevice: Long
                    _tmpCreatedAtDevice = _stmt.getLong(_columnIndexOfCreatedAtDevice)
                    val _tmpEditedAt: Long?
                    if (_stmt.isNull(_columnIndexOfEditedAt)) {
                        _tmpEditedAt = null
                    } else {
                        _tmpEditedAt = _stmt.getLong(_columnIndexOfEditedAt)
                    }
                    val _tmpLocalState: Int
                    _tmpLocalState = _stmt.getLong(_columnIndexOfLocalState).toInt()
                    val _tmpFailReason: String?
                    if (_stmt.isNull(_columnIndexOfFailReason)) {
                        _tmpFailReason = null
                    } else {
                        _tmpFailReason = _stmt.getText(_columnIndexOfFailReason)
                    }
                    val _tmpTranscript: String?
                    if (_stmt.isNull(_columnIndexOfTranscript)) {
                        _tmpTranscript = null
                    } else {
                        _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
                    }
                    val _tmpAttachName: String?
                    if (_stmt.isNull(_columnIndexOfAttachName)) {
                        _tmpAttachName = null
                    } else {
                        _tmpAttachName = _stmt.getText(_columnIndexOfAttachName)
                    }
                    val _tmpSearchText: String?
                    if (_stmt.isNull(_columnIndexOfSearchText)) {
                        _tmpSearchText = null
                    } else {
                        _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
                    }
                    val _tmpReplyToServerId: String?
                    if (_stmt.isNull(_columnIndexOfReplyToServerId)) {
                        _tmpReplyToServerId = null
                    } else {
                        _tmpReplyToServerId = _stmt.getText(_columnIndexOfReplyToServerId)
                    }
                    val _tmpReplyPreview: String?
                    if (_stmt.isNull(_columnIndexOfReplyPreview)) {
                        _tmpReplyPreview = null
                    } else {
                        _tmpReplyPreview = _stmt.getText(_columnIndexOfReplyPreview)
                    }
                    val _tmpReplyAuthorName: String?
                    if (_stmt.isNull(_columnIndexOfReplyAuthorName)) {
                        _tmpReplyAuthorName = null
                    } else {
                        _tmpReplyAuthorName = _stmt.getText(_columnIndexOfReplyAuthorName)
                    }
                    val _tmpForwardedFromChatId: String?
                    if (_stmt.isNull(_columnIndexOfForwardedFromChatId)) {
                        _tmpForwardedFromChatId = null
                    } else {
                        _tmpForwardedFromChatId = _stmt.getText(_columnIndexOfForwardedFromChatId)
                    }
                    val _tmpForwardedAuthorName: String?
                    if (_stmt.isNull(_columnIndexOfForwardedAuthorName)) {
                        _tmpForwardedAuthorName = null
                    } else {
                        _tmpForwardedAuthorName = _stmt.getText(_columnIndexOfForwardedAuthorName)
                    }
                    val _tmpIsPinned: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                    _tmpIsPinned = _tmp != 0
                    val _tmpReactionsJson: String
                    _tmpReactionsJson = _stmt.getText(_columnIndexOfReactionsJson)
                    _result = MessageRow(_tmpLocalId,_tmpServerId,_tmpChatId,_tmpOwnerId,_tmpSeq,_tmpKind,_tmpAuthorUserId,_tmpAuthorName,_tmpBody,_tmpFileId,_tmpEntity,_tmpEntityId,_tmpCreatedAtServer,_tmpCreatedAtDevice,_tmpEditedAt,_tmpLocalState,_tmpFailReason,_tmpTranscript,_tmpAttachName,_tmpSearchText,_tmpReplyToServerId,_tmpReplyPreview,_tmpReplyAuthorName,_tmpForwardedFromChatId,_tmpForwardedAuthorName,_tmpIsPinned,_tmpReactionsJson)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun messagesByLocalIds(localIds: List<String>): List<MessageRow> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM chat_message WHERE localId IN (")
        val _inputSize: Int = localIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item: String in localIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
                val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
                val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfAuthorUserId: Int = getColumnIndexOrThrow(_stmt, "authorUserId")
                val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
                val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
                val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
                val _columnIndexOfEntity: Int = getColumnIndexOrThrow(_stmt, "entity")
                val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
                val _columnIndexOfCreatedAtServer: Int = getColumnIndexOrThrow(_stmt, "createdAtServer")
                val _columnIndexOfCreatedAtDevice: Int = getColumnIndexOrThrow(_stmt, "createdAtDevice")
                val _columnIndexOfEditedAt: Int = getColumnIndexOrThrow(_stmt, "editedAt")
                val _columnIndexOfLocalState: Int = getColumnIndexOrThrow(_stmt, "localState")
                val _columnIndexOfFailReason: Int = getColumnIndexOrThrow(_stmt, "failReason")
                val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
                val _columnIndexOfAttachName: Int = getColumnIndexOrThrow(_stmt, "attachName")
                val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
                val _columnIndexOfReplyToServerId: Int = getColumnIndexOrThrow(_stmt, "replyToServerId")
                val _columnIndexOfReplyPreview: Int = getColumnIndexOrThrow(_stmt, "replyPreview")
                val _columnIndexOfReplyAuthorName: Int = getColumnIndexOrThrow(_stmt, "replyAuthorName")
                val _columnIndexOfForwardedFromChatId: Int = getColumnIndexOrThrow(_stmt, "forwardedFromChatId")
                val _columnIndexOfForwardedAuthorName: Int = getColumnIndexOrThrow(_stmt, "forwardedAuthorName")
                val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
                val _columnIndexOfReactionsJson: Int = getColumnIndexOrThrow(_stmt, "reactionsJson")
                val _result: MutableList<MessageRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item_1: MessageRow
                    val _tmpLocalId: String
                    _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
                    val _tmpServerId: String?
                    if (_stmt.isNull(_columnIndexOfServerId)) {
                        _tmpServerId = null
                    } else {
                        _tmpServerId = _stmt.getText(_columnIndexOfServerId)
                    }
                    val _tmpChatId: String
                    _tmpChatId = _stmt.getText(_columnIndexOfChatId)
                    val _tmpOwnerId: String
                    _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
                    val _tmpSeq: Long?
                    if (_stmt.isNull(_columnIndexOfSeq)) {
                        _tmpSeq = null
                    } else {
                        _tmpSeq = _stmt.getLong(_columnIndexOfSeq)
                    }
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpAuthorUserId: String?
                    if (_stmt.isNull(_columnIndexOfAuthorUserId)) {
                        _tmpAuthorUserId = null
                    } else {
                        _tmpAuthorUserId = _stmt.getText(_columnIndexOfAuthorUserId)
                    }
                    val _tmpAuthorName: String?
                    if (_stmt.isNull(_columnIndexOfAuthorName)) {
                        _tmpAuthorName = null
                    } else {
                        _tmpAuthorName = _stmt.getText(_columnIndexOfAuthorName)
                    }
                    val _tmpBody: String?
                    if (_stmt.isNull(_columnIndexOfBody)) {
                        _tmpBody = null
                    } else {
                        _tmpBody = _stmt.getText(_columnIndexOfBody)
                    }
                    val _tmpFileId: String?
                    if (_stmt.isNull(_columnIndexOfFileId)) {
                        _tmpFileId = null
                    } else {
                        _tmpFileId = _stmt.getText(_columnIndexOfFileId)
                    }
                    val _tmpEntity: String?
                    if (_stmt.isNull(_columnIndexOfEntity)) {
                        _tmpEntity = null
                    } else {
                        _tmpEntity = _stmt.getText(_columnIndexOfEntity)
                    }
                    val _tmpEntityId: String?
                    if (_stmt.isNull(_columnIndexOfEntityId)) {
                        _tmpEntityId = null
                    } else {
                        _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
                    }
                    val _tmpCreatedAtServer: Long?
                    if (_stmt.isNull(_columnIndexOfCreatedAtServer)) {
                        _tmpCreatedAtServer = null
                    } else {
                        _tmpCreatedAtServer = _stmt.getLong(_columnIndexOfCreatedAtServer)
                    }
                    val _tmpCreatedAtDevice: Long
                    _tmpCreatedAtDevice = _stmt.getLong(_columnIndexOfCreatedAtDevice)
                    val _tmpEditedAt: Long?
                    if (_stmt.isNull(_columnIndexOfEditedAt)) {
                        _tmpEditedAt = null
                    } else {
                        _tmpEditedAt = _stmt.getLong(_columnIndexOfEditedAt)
                    }
                    val _tmpLocalState: Int
                    _tmpLocalState = _stmt.getLong(_columnIndexOfLocalState).toInt()
                    val _tmpFailReason: String?
                    if (_stmt.isNull(_columnIndexOfFailReason)) {
                        _tmpFailReason = null
                    } else {
                        _tmpFailReason = _stmt.getText(_columnIndexOfFailReason)
                    }
                    val _tmpTranscript: String?
                    if (_stmt.isNull(_columnIndexOfTranscript)) {
                        _tmpTranscript = null
                    } else {
                        _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
                    }
                    val _tmpAttachName: String?
                    if (_stmt.isNull(_columnIndexOfAttachName)) {
                        _tmpAttachName = null
                    } else {
                        _tmpAttachName = _stmt.getText(_columnIndexOfAttachName)
                    }
                    val _tmpSearchText: String?
                    if (_stmt.isNull(_columnIndexOfSearchText)) {
                        _tmpSearchText = null
                    } else {
                        _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
                    }
                    val _tmpReplyToServerId: String?
                    if (_stmt.isNull(_columnIndexOfReplyToServerId)) {
                        _tmpReplyToServerId = null
                    } else {
                        _tmpReplyToServerId = _stmt.getText(_columnIndexOfReplyToServerId)
                    }
                    val _tmpReplyPreview: String?
                    if (_stmt.isNull(_columnIndexOfReplyPreview)) {
                        _tmpReplyPreview = null
                    } else {
                        _tmpReplyPreview = _stmt.getText(_columnIndexOfReplyPreview)
                    }
                    val _tmpReplyAuthorName: String?
                    if (_stmt.isNull(_columnIndexOfReplyAuthorName)) {
                        _tmpReplyAuthorName = null
                    } else {
                        _tmpReplyAuthorName = _stmt.getText(_columnIndexOfReplyAuthorName)
                    }
                    val _tmpForwardedFromChatId: String?
                    if (_stmt.isNull(_columnIndexOfForwardedFromChatId)) {
                        _tmpForwardedFromChatId = null
                    } else {
                        _tmpForwardedFromChatId = _stmt.getText(_columnIndexOfForwardedFromChatId)
                    }
                    val _tmpForwardedAuthorName: String?
                    if (_stmt.isNull(_columnIndexOfForwardedAuthorName)) {
                        _tmpForwardedAuthorName = null
                    } else {
                        _tmpForwardedAuthorName = _stmt.getText(_columnIndexOfForwardedAuthorName)
                    }
                    val _tmpIsPinned: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                    _tmpIsPinned = _tmp != 0
                    val _tmpReactionsJson: String
                    _tmpReactionsJson = _stmt.getText(_columnIndexOfReactionsJson)
                    _item_1 = MessageRow(_tmpLocalId,_tmpServerId,_tmpChatId,_tmpOwnerId,_tmpSeq,_tmpKind,_tmpAuthorUserId,_tmpAuthorName,_tmpBody,_tmpFileId,_tmpEntity,_tmpEntityId,_tmpCreatedAtServer,_tmpCreatedAtDevice,_tmpEditedAt,_tmpLocalState,_tmpFailReason,_tmpTranscript,_tmpAttachName,_tmpSearchText,_tmpReplyToServerId,_tmpReplyPreview,_tmpReplyAuthorName,_tmpForwardedFromChatId,_tmpForwardedAuthorName,_tmpIsPinned,_tmpReactionsJson)
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun maxSeq(chatId: String): Long? {
        val _sql: String = "SELECT MAX(seq) FROM chat_message WHERE chatId = ?"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, chatId)
                val _result: Long?
                if (_stmt.step()) {
                    val _tmp: Long?
                    if (_stmt.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(0)
                    }
                    _result = _tmp
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun pendingChatsFlow(ownerId: String): Flow<List<String>> {
        val _sql: String = "SELECT DISTINCT chatId FROM chat_message WHERE ownerId = ? AND localState IN (1, 2, 4)"
        return createFlow(db, false, arrayOf("chat_message")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, ownerId)
                val _result: MutableList<String> = mutableListOf()
                while (_stmt.step()) {
                    val _item: String
                    _item = _stmt.getText(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun failedChatsFlow(ownerId: String): Flow<List<String>> {
        val _sql: String = "SELECT DISTINCT chatId FROM chat_message WHERE ownerId = ? AND localState = 4"
        return createFlow(db, false, arrayOf("chat_message")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, ownerId)
                val _result: MutableList<String> = mutableListOf()
                while (_stmt.step()) {
                    val _item: String
                    _item = _stmt.getText(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun raiseHighWater(
        chatId: String,
        seq: Long,
    ): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "UPDATE chat SET highWaterSeq = ? WHERE chatId = ? AND highWaterSeq < ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, seq)
            _argIndex = 2
            _stmt.bindText(_argIndex, chatId)
            _argIndex = 3
            _stmt.bindLong(_argIndex, seq)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun rememberHistory(
        chatId: String,
        seq: Long?,
        complete: Boolean,
    ): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "UPDATE chat SET oldestLoadedSeq = ?, historyComplete = ? WHERE chatId = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            if (seq == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindLong(_argIndex, seq)
            }
            _argIndex = 2
            val _tmp: Int = if (complete) 1 else 0
            _stmt.bindLong(_argIndex, _tmp.toLong())
            _argIndex = 3
            _stmt.bindText(_argIndex, chatId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun markUnsent(
        localId: String,
        state: Int,
        reason: String?,
    ): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "UPDATE chat_message SET localState = ?, failReason = ? WHERE localId = ? AND seq IS NULL"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, state.toLong())
            _argIndex = 2
            if (reason == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, reason)
            }
            _argIndex = 3
            _stmt.bindText(_argIndex, localId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun setTranscript(localId: String, text: String): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "UPDATE chat_message SET transcript = ? WHERE localId = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, text)
            _argIndex = 2
            _stmt.bindText(_argIndex, localId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun forgetChatsExcept(ownerId: String, alive: List<String>): Int {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM chat WHERE ownerId = ? AND chatId NOT IN (")
        val _inputSize: Int = alive.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, ownerId)
                _argIndex = 2
                for (_item: String in alive) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun forgetMessagesExcept(ownerId: String, alive: List<String>): Int {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM chat_message WHERE ownerId = ? AND chatId NOT IN (")
        val _inputSize: Int = alive.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, ownerId)
                _argIndex = 2
                for (_item: String in alive) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun forgetAllChats(ownerId: String): Int {
        val _sql: String = "DELETE FROM chat WHERE ownerId = ?"
        return performSuspending(db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, ownerId)
                _stmt.step()
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun forgetAllMessages(ownerId: String): Int {
        val _sql: String = "DELETE FROM chat_message WHERE ownerId = ?"
        return performSuspending(db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, ownerId)
                _stmt.step()
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun forgetOlderThan(edge: Long): Int {
        val _sql: String = "DELETE FROM chat_message WHERE createdAtServer < ? AND localState = 3 AND isPinned = 0"
        return performSuspending(db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, edge)
                _stmt.step()
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun forgetMessage(localId: String): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "DELETE FROM chat_message WHERE localId = ? AND seq IS NULL"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, localId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun removeMessage(localId: String): Unit = performSuspending(db, false, true) { _connection ->
        val _sql: String = "DELETE FROM chat_message WHERE localId = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, localId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
