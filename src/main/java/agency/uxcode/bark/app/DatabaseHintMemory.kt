package agency.uxcode.bark.app

import agency.uxcode.bark.data.MetaRow
import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.ui.ds.BarkHint
import agency.uxcode.bark.ui.ds.BarkHintMemory

/**
 * The hint-seen set, kept in the app's own database: a hint counts as seen
 * when a meta row exists under its meta key.
 */
class DatabaseHintMemory(private val dao: MoneyDao) : BarkHintMemory {
    override suspend fun seen(): Set<String> =
        BarkHint.entries.filter { dao.meta(it.metaKey) != null }.map { it.code }.toSet()

    override suspend fun remember(code: String) {
        // A code matching no hint is ignored, so nothing is stored for it.
        val hint = BarkHint.entries.firstOrNull { it.code == code } ?: return
        // Only the row's existence marks a hint as seen; the value is never read.
        dao.putMeta(MetaRow(key = hint.metaKey, value = "1"))
    }
}
