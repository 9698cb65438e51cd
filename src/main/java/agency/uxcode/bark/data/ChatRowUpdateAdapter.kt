/*
 * Writes every column of a ChatRow back to its existing row in the chat table. Room calls
 * createQuery for the SQL and then bind once for each entity. The 23 SET values are bound in the
 * same order as in ChatRowInsertAdapter, followed by a 24th placeholder for the WHERE clause. A
 * row is matched by chatId alone, so an entity whose chatId has no row updates nothing and adds no
 * row.
 */
package agency.uxcode.bark.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Extends EntityDeleteOrUpdateAdapter, the Room base for statements that target existing rows
 * instead of adding them. The class holds no fields.
 */
public class ChatRowUpdateAdapter internal constructor() : EntityDeleteOrUpdateAdapter<ChatRow>() {
  /**
   * chatId is set to the same value it is matched on, so this statement cannot move a row to a new
   * key. Every other column is overwritten, including with NULL.
   */
  protected override fun createQuery(): String =
      "UPDATE `chat` SET `chatId` = ?,`ownerId` = ?,`kind` = ?,`title` = ?,`siteId` = ?,`siteName` = ?,`lastSeq` = ?,`lastMessageAt` = ?,`lastPreview` = ?,`lastReadSeq` = ?,`unread` = ?,`muted` = ?,`oldestLoadedSeq` = ?,`historyComplete` = ?,`highWaterSeq` = ?,`deviceTs` = ?,`peerName` = ?,`peerAvatarFileId` = ?,`peerUserId` = ?,`isAssistant` = ?,`botCode` = ?,`pinnedMessageId` = ?,`pinnedPreview` = ? WHERE `chatId` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: ChatRow) {
    statement.bindText(1, entity.chatId)
    statement.bindText(2, entity.ownerId)
    statement.bindText(3, entity.kind)
    // Nullable values are unwrapped once and bound as NULL when absent. An update with siteName
    // null therefore clears any stored site name instead of keeping it.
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
    // muted, historyComplete and isAssistant are encoded as 1 for true and 0 for false, the same
    // as on insert.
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
    // Placeholder 24 feeds the WHERE clause and reuses chatId. The row updated is the one whose
    // key equals the value just written to column 1.
    statement.bindText(24, entity.chatId)
  }
}
