/*
 * Overwrites an existing balance_snapshot row with every field of a BalanceSnapshotRow, matching
 * the row by id. bind fills the fifteen SET placeholders in column order and then binds id once
 * more for the WHERE clause, so the statement needs sixteen values. If no row has that id, the
 * update changes nothing and inserts nothing.
 */
package agency.uxcode.bark.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class BalanceSnapshotRowUpdate : EntityDeleteOrUpdateAdapter<BalanceSnapshotRow>() {
  protected override fun createQuery(): String = "UPDATE `balance_snapshot` SET `id` = ?,`personId` = ?,`issued` = ?,`writtenOff` = ?,`confirmed` = ?,`underReview` = ?,`rejected` = ?,`unconfirmedBalance` = ?,`notReported` = ?,`inTransitOut` = ?,`inTransitIn` = ?,`companyOwes` = ?,`explanation` = ?,`serverTs` = ?,`deviceTs` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: BalanceSnapshotRow) {
    // id is set to the same value the WHERE clause filters on, so this update never changes the
    // key.
    statement.bindLong(1, entity.id.toLong())
    val _tmpPersonId: String? = entity.personId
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
    // Stored as 1 or 0, the same encoding the insert adapter uses.
    val _tmp: Int = if (entity.companyOwes) 1 else 0
    statement.bindLong(12, _tmp.toLong())
    statement.bindText(13, entity.explanation)
    statement.bindLong(14, entity.serverTs)
    statement.bindLong(15, entity.deviceTs)
    // Placeholder 16 is the WHERE id = ? filter; left unbound it would be NULL, and id = NULL
    // matches no row.
    statement.bindLong(16, entity.id.toLong())
  }
}
