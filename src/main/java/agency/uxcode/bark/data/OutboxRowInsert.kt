/*
 * Inserts an OutboxRow into outbox_job, copying twelve fields into the INSERT's placeholders in
 * column order. The first eight, from id through state, are always bound, while the error code,
 * error text, progress and attachName are nullable and become SQL NULL when absent. A plain INSERT
 * makes a uniqueness conflict fail under SQLite's default instead of replacing the stored job.
 */
package agency.uxcode.bark.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class OutboxRowInsert : EntityInsertAdapter<OutboxRow>() {
  protected override fun createQuery(): String =
      "INSERT INTO `outbox_job` (`id`,`ownerId`,`kind`,`payload`,`createdAt`,`attempts`,`nextAttemptAt`,`state`,`lastErrorCode`,`lastErrorText`,`progress`,`attachName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: OutboxRow) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.ownerId)
    statement.bindText(3, entity.kind)
    statement.bindText(4, entity.payload)
    statement.bindLong(5, entity.createdAt)
    // attempts and state are widened with toLong and stored as integers.
    statement.bindLong(6, entity.attempts.toLong())
    statement.bindLong(7, entity.nextAttemptAt)
    statement.bindLong(8, entity.state.toLong())
    // Null error fields are kept as NULL, not as empty text.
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
  }
}
