/*
 * Inserts a ClaimRow into money_claim: createQuery gives a seventeen-column INSERT, and bind
 * copies the entity into the placeholders in that order. Most fields are nullable and become SQL
 * NULL when absent, while localId, ownerId, state, title, noReceipt and deviceTs are always bound
 * with a value. With no OR clause, a uniqueness conflict makes the insert fail under SQLite's
 * default instead of replacing the stored claim.
 */
package agency.uxcode.bark.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ClaimRowInsert : EntityInsertAdapter<ClaimRow>() {
  protected override fun createQuery(): String =
      "INSERT INTO `money_claim` (`localId`,`serverId`,`ownerId`,`state`,`amountKopecks`,`title`,`categoryId`,`categoryTitle`,`legalEntityId`,`siteId`,`noReceipt`,`cashierTimeText`,`deviceTs`,`serverTs`,`blockedReason`,`fiscalRaw`,`receiptFileId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ClaimRow) {
    statement.bindText(1, entity.localId)
    val _tmpServerId: String? = entity.serverId
    if (_tmpServerId == null) {
      statement.bindNull(2)
    } else {
      statement.bindText(2, _tmpServerId)
    }
    statement.bindText(3, entity.ownerId)
    // state is stored as a plain integer code, widened with toLong without changing its value.
    statement.bindLong(4, entity.state.toLong())
    // A missing amount is stored as NULL rather than 0, so a claim with no amount stays
    // distinguishable from a zero amount.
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
    // noReceipt is stored as 1 for true and 0 for false.
    val _tmp: Int = if (entity.noReceipt) 1 else 0
    statement.bindLong(11, _tmp.toLong())
    val _tmpCashierTimeText: String? = entity.cashierTimeText
    if (_tmpCashierTimeText == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpCashierTimeText)
    }
    statement.bindLong(13, entity.deviceTs)
    // serverTs may be absent while deviceTs is always bound, so a row can carry only the device's
    // timestamp.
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
    // Placeholder 17, the last one, must stay in step with the last column, receiptFileId.
    val _tmpReceiptFileId: String? = entity.receiptFileId
    if (_tmpReceiptFileId == null) {
      statement.bindNull(17)
    } else {
      statement.bindText(17, _tmpReceiptFileId)
    }
  }
}
