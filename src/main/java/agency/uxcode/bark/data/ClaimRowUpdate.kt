/*
 * Rewrites an existing money_claim row from a ClaimRow, finding it by localId. bind fills the
 * seventeen SET placeholders in the same order and with the same null handling as the insert
 * adapter, then binds localId again as placeholder 18 for the WHERE clause. Every column is
 * overwritten, so a null field in the entity clears the stored value, and an entity whose localId
 * matches no row updates nothing.
 */
package agency.uxcode.bark.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ClaimRowUpdate : EntityDeleteOrUpdateAdapter<ClaimRow>() {
  protected override fun createQuery(): String = "UPDATE `money_claim` SET `localId` = ?,`serverId` = ?,`ownerId` = ?,`state` = ?,`amountKopecks` = ?,`title` = ?,`categoryId` = ?,`categoryTitle` = ?,`legalEntityId` = ?,`siteId` = ?,`noReceipt` = ?,`cashierTimeText` = ?,`deviceTs` = ?,`serverTs` = ?,`blockedReason` = ?,`fiscalRaw` = ?,`receiptFileId` = ? WHERE `localId` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: ClaimRow) {
    // SET localId = ? gets the same value as the WHERE filter, so this update can never change a
    // claim's localId.
    statement.bindText(1, entity.localId)
    val _tmpServerId: String? = entity.serverId
    if (_tmpServerId == null) {
      statement.bindNull(2)
    } else {
      statement.bindText(2, _tmpServerId)
    }
    statement.bindText(3, entity.ownerId)
    statement.bindLong(4, entity.state.toLong())
    // Binding NULL here erases any amount already stored for the claim.
    val _tmpAmountKopecks: Long? = entity.amountKopecks
    if (_tmpAmountKopecks == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmpAmountKopecks)
    }
    statement.bindText(6, entity.title)
    val _tmpCategoryId: String? = entity.categoryId
    if (_tmpCategoryId == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpCategoryId)
    }
    val _tmpCategoryTitle: String? = entity.categoryTitle
    if (_tmpCategoryTitle == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpCategoryTitle)
    }
    val _tmpLegalEntityId: String? = entity.legalEntityId
    if (_tmpLegalEntityId == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpLegalEntityId)
    }
    val _tmpSiteId: String? = entity.siteId
    if (_tmpSiteId == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpSiteId)
    }
    // noReceipt is written as 1 or 0.
    val _tmp: Int = if (entity.noReceipt) 1 else 0
    statement.bindLong(11, _tmp.toLong())
    val _tmpCashierTimeText: String? = entity.cashierTimeText
    if (_tmpCashierTimeText == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpCashierTimeText)
    }
    statement.bindLong(13, entity.deviceTs)
    // A null serverTs overwrites any server timestamp already in the row with NULL.
    val _tmpServerTs: Long? = entity.serverTs
    if (_tmpServerTs == null) {
      statement.bindNull(14)
    } else {
      statement.bindLong(14, _tmpServerTs)
    }
    val _tmpBlockedReason: String? = entity.blockedReason
    if (_tmpBlockedReason == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpBlockedReason)
    }
    val _tmpFiscalRaw: String? = entity.fiscalRaw
    if (_tmpFiscalRaw == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmpFiscalRaw)
    }
    val _tmpReceiptFileId: String? = entity.receiptFileId
    if (_tmpReceiptFileId == null) {
      statement.bindNull(17)
    } else {
      statement.bindText(17, _tmpReceiptFileId)
    }
    // Placeholder 18 is the WHERE localId = ? filter; left unbound, SQLite would treat it as NULL
    // and no row would match.
    statement.bindText(18, entity.localId)
  }
}
