/*
 * Backs MetaMemory with the meta table through MoneyDao; put upserts, so writing an existing key
 * replaces its value.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.data.MetaRow
import agency.uxcode.bark.data.MoneyDao

/** [MetaMemory] в строках meta базы приложения. */
class DaoMetaMemory(private val dao: MoneyDao) : MetaMemory {
    override suspend fun get(key: String): String? = dao.meta(key)
    override suspend fun put(key: String, value: String) = dao.putMeta(MetaRow(key, value))
}
