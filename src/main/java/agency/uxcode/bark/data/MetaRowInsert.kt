/*
 * Inserts a key/value MetaRow into the meta table, binding key then value. With no OR clause, a
 * uniqueness conflict fails under SQLite's default instead of overwriting.
 */
package agency.uxcode.bark.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MetaRowInsert : EntityInsertAdapter<MetaRow>() {
  protected override fun createQuery(): String = "INSERT INTO `meta` (`key`,`value`) VALUES (?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: MetaRow) {
    statement.bindText(1, entity.key)
    statement.bindText(2, entity.value)
  }
}
