/*
 * Rewrites the outbox_job row whose id equals the entity's id, writing all twelve of its fields.
 * bind fills the SET placeholders in the same order and with the same null handling as the insert
 * adapter, then binds id again as placeholder 13 for the WHERE clause. Every column is
 * overwritten, so attempts, nextAttemptAt and state take exactly the values the entity holds.
 */
package agency.uxcode.bark.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class OutboxRowUpdate : EntityDeleteOrUpdateAdapter<OutboxRow>() {
  protected override fun createQuery(): String = "UPDATE `outbox_job` SET `id` = ?,`ownerId` = ?,`kind` = ?,`payload` = ?,`createdAt` = ?,`attempts` = ?,`nextAttemptAt` = ?,`state` = ?,`lastErrorCode` = ?,`lastErrorText` = ?,`progress` = ?,`attachName` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: OutboxRow) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.ownerId)
    statement.bindText(3, entity.kind)
    statement.bindText(4, entity.payload)
    statement.bindLong(5, entity.createdAt)
    statement.bindLong(6, entity.attempts.toLong())
    statement.bindLong(7, entity.nextAttemptAt)
    statement.bindLong(8, entity.state.toLong())
    // A null lastErrorCode or lastErrorText clears whatever error was stored before.
    val _tmpLastErrorCode: String? = entity.lastErrorCode
    if (_tmpLastErrorCode == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpLastErrorCode)
    }
    val _tmpLastErrorText: String? = entity.lastErrorText
    if (_tmpLastErrorText == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpLastErrorText)
    }
    val _tmpProgress: String? = entity.progress
    if (_tmpProgress == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, _tmpProgress)
    }
    val _tmpAttachName: String? = entity.attachName
    if (_tmpAttachName == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpAttachName)
    }
    // Placeholder 13 is the WHERE id = ? filter; if no job has that id, nothing changes.
    statement.bindText(13, entity.id)
  }
}
