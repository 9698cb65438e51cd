/*
 * Records a FingerprintRow in receipt_fingerprint, binding the fingerprint, the linked claim
 * details and the device timestamp in column order. INSERT OR IGNORE skips a row that conflicts
 * with a unique constraint, so the row already stored stays unchanged and its firstSeenDeviceTs is
 * not overwritten by a later conflicting insert.
 */
package agency.uxcode.bark.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FingerprintRowInsert : EntityInsertAdapter<FingerprintRow>() {
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `receipt_fingerprint` (`fingerprint`,`claimLocalId`,`claimTitle`,`amountKopecks`,`cashierTimeText`,`firstSeenDeviceTs`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: FingerprintRow) {
    statement.bindText(1, entity.fingerprint)
    // claimLocalId, amountKopecks and cashierTimeText may be null and are stored as SQL NULL.
    val _tmpClaimLocalId: String? = entity.claimLocalId
    if (_tmpClaimLocalId == null) {
      statement.bindNull(2)
    } else {
      statement.bindText(2, _tmpClaimLocalId)
    }
    statement.bindText(3, entity.claimTitle)
    val _tmpAmountKopecks: Long? = entity.amountKopecks
    if (_tmpAmountKopecks == null) {
      statement.bindNull(4)
    } else {
      statement.bindLong(4, _tmpAmountKopecks)
    }
    val _tmpCashierTimeText: String? = entity.cashierTimeText
    if (_tmpCashierTimeText == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpCashierTimeText)
    }
    statement.bindLong(6, entity.firstSeenDeviceTs)
  }
}
