/*
 * Writes one BalanceSnapshotRow into the balance_snapshot table: createQuery supplies an INSERT
 * with fifteen placeholders, and bind fills them from the entity's fields in the same column
 * order. The plain INSERT has no conflict clause, so under SQLite's default a row that breaks a
 * uniqueness constraint makes the statement fail instead of overwriting.
 */
package agency.uxcode.bark.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class BalanceSnapshotRowInsert : EntityInsertAdapter<BalanceSnapshotRow>() {
  protected override fun createQuery(): String =
      "INSERT INTO `balance_snapshot` (`id`,`personId`,`issued`,`writtenOff`,`confirmed`,`underReview`,`rejected`,`unconfirmedBalance`,`notReported`,`inTransitOut`,`inTransitIn`,`companyOwes`,`explanation`,`serverTs`,`deviceTs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: BalanceSnapshotRow) {
    statement.bindLong(1, entity.id.toLong())
    val _tmpPersonId: String? = entity.personId
    // A null personId becomes SQL NULL; every other column here is always bound with a value.
    if (_tmpPersonId == null) {
      statement.bindNull(2)
    } else {
      statement.bindText(2, _tmpPersonId)
    }
    statement.bindLong(3, entity.issued)
    statement.bindLong(4, entity.writtenOff)
    statement.bindLong(5, entity.confirmed)
    statement.bindLong(6, entity.underReview)
    statement.bindLong(7, entity.rejected)
    statement.bindLong(8, entity.unconfirmedBalance)
    statement.bindLong(9, entity.notReported)
    statement.bindLong(10, entity.inTransitOut)
    statement.bindLong(11, entity.inTransitIn)
    // SQLite has no boolean type, so companyOwes is stored as 1 for true and 0 for false.
    val _tmp: Int = if (entity.companyOwes) 1 else 0
    statement.bindLong(12, _tmp.toLong())
    statement.bindText(13, entity.explanation)
    statement.bindLong(14, entity.serverTs)
    statement.bindLong(15, entity.deviceTs)
  }
}
