/*
 * Changes the meta row whose key matches, binding key and value for SET and then key again for
 * WHERE.
 */
package agency.uxcode.bark.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MetaRowUpdate : EntityDeleteOrUpdateAdapter<MetaRow>() {
  protected override fun createQuery(): String = "UPDATE `meta` SET `key` = ?,`value` = ? WHERE `key` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: MetaRow) {
    statement.bindText(1, entity.key)
    statement.bindText(2, entity.value)
    // Left unbound, this filter would be NULL and match no row.
    statement.bindText(3, entity.key)
  }
}
