/*
 * Maps a ChatRow onto a 23-column INSERT into the chat table, for Room to run through
 * EntityInsertAdapter. Room takes the SQL from createQuery, then calls bind once for each entity
 * to fill the positional placeholders before it executes the statement. Placeholder numbers start
 * at 1 and follow the column list exactly. Adding, removing or reordering a column means changing
 * the SQL and every bind index after that column.
 */
package agency.uxcode.bark.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * The constructor is internal, so instances can only be created inside the same module. The class
 * holds no fields, so nothing carries over between calls to bind.
 */
public class ChatRowInsertAdapter internal constructor() : EntityInsertAdapter<ChatRow>() {
  /**
   * There is no conflict clause, so SQLite's default ABORT applies. An insert that breaks a table
   * constraint fails, and nothing is written for that row.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `chat` (`chatId`,`ownerId`,`kind`,`title`,`siteId`,`siteName`,`lastSeq`,`lastMessageAt`,`lastPreview`,`lastReadSeq`,`unread`,`muted`,`oldestLoadedSeq`,`historyComplete`,`highWaterSeq`,`deviceTs`,`peerName`,`peerAvatarFileId`,`peerUserId`,`isAssistant`,`botCode`,`pinnedMessageId`,`pinnedPreview`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ChatRow) {
    statement.bindText(1, entity.chatId)
    statement.bindText(2, entity.ownerId)
    statement.bindText(3, entity.kind)
    // Each nullable field is read once into a local. It is bound as SQL NULL when absent and as
    // its value otherwise. For example, a ChatRow with a null title leaves column 4 NULL.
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
    // unread is bound as an integer through toLong.
    statement.bindLong(11, entity.unread.toLong())
    // Booleans are stored as integers: muted true binds 1 and false binds 0. historyComplete at
    // placeholder 14 and isAssistant at placeholder 20 use the same encoding.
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
    // highWaterSeq and deviceTs are non-null Longs, so they are bound directly with no null check.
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
      // Placeholder 23 is the last one in the VALUES list, matching the 23 columns named in
      // createQuery.
      statement.bindText(23, _tmpPinnedPreview)
    }
  }
}
