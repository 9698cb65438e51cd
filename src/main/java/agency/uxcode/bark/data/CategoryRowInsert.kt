/*
 * Saves a CategoryRow into expense_category, binding its six fields in column order. With INSERT
 * OR REPLACE, a row that collides on a unique key is deleted and replaced, so saving the same
 * category again acts as an upsert.
 */
package agency.uxcode.bark.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CategoryRowInsert : EntityInsertAdapter<CategoryRow>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `expense_category` (`id`,`code`,`title`,`needsRecipient`,`createsDebt`,`sortOrder`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CategoryRow) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.code)
    statement.bindText(3, entity.title)
    // Both booleans are stored as 1 or 0.
    val _tmp: Int = if (entity.needsRecipient) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    val _tmp_1: Int = if (entity.createsDebt) 1 else 0
    statement.bindLong(5, _tmp_1.toLong())
    statement.bindLong(6, entity.sortOrder.toLong())
  }
}
