/*
 * Writes a MessageRow into chat_message with INSERT OR REPLACE, so one call either adds the
 * message or replaces a conflicting row. Room takes the SQL from createQuery and calls bind for
 * each entity. The 27 columns and their bind order are the same as in MessageRowInsertAdapter. On
 * a conflict SQLite deletes the clashing row and inserts the new one, so every column takes the
 * entity's value and nothing from the old row survives.
 */
package agency.uxcode.bark.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Extends EntityInsertAdapter even though it can overwrite, since the statement is still an
 * INSERT. The class has no fields.
 */
public class MessageRowUpsertAdapter internal constructor() : EntityInsertAdapter<MessageRow>() {
  /**
   * OR REPLACE resolves a conflict on any UNIQUE or PRIMARY KEY constraint of the table by
   * removing the clashing rows before the insert.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `chat_message` (`localId`,`serverId`,`chatId`,`ownerId`,`seq`,`kind`,`authorUserId`,`authorName`,`body`,`fileId`,`entity`,`entityId`,`createdAtServer`,`createdAtDevice`,`editedAt`,`localState`,`failReason`,`transcript`,`attachName`,`searchText`,`replyToServerId`,`replyPreview`,`replyAuthorName`,`forwardedFromChatId`,`forwardedAuthorName`,`isPinned`,`reactionsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: MessageRow) {
    statement.bindText(1, entity.localId)
    // A replace keeps no old values, so a null serverId here erases a stored serverId. The same
    // holds for transcript, replyPreview and every other nullable column below.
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
    // createdAtDevice is always bound, while createdAtServer before it and editedAt after it may
    // be NULL.
    statement.bindLong(14, entity.createdAtDevice)
    val _tmpEditedAt: Long? = entity.editedAt
    if (_tmpEditedAt == null) {
      statement.bindNull(15)
    } else {
      statement.bindLong(15, _tmpEditedAt)
    }
    // localState is converted with toLong before it is bound.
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
    // isPinned becomes 1 or 0, so a replace with false unpins a row that was stored as 1.
    val _tmp: Int = if (entity.isPinned) 1 else 0
    statement.bindLong(26, _tmp.toLong())
    // reactionsJson fills the 27th placeholder, matching the 27 columns listed in createQuery.
    statement.bindText(27, entity.reactionsJson)
  }
}
