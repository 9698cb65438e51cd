package agency.uxcode.bark.money

import agency.uxcode.bark.data.MetaRow
import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.diag.DiagLog
import agency.uxcode.bark.diag.StartupMark
import java.io.File

object DeviceStorage {

    /** Name of the media subdirectory under the attachments dir. */
    const val MEDIA = "media"

    /** Size cap for referenced attachments plus media files. */
    const val LIMIT_BYTES = 500L * 1024 * 1024   // 524_288_000 exactly

    private const val OWNER = "device_owner"

    data class Outcome(
        val orphansRemoved: Int = 0,
        val evictedByLimit: Int = 0,
        val freedBytes: Long = 0,
    ) {
        val removedTotal: Int get() = orphansRemoved + evictedByLimit
    }

    /** Total size of every file under [attachmentsDir], recursively. */
    fun usedBytes(attachmentsDir: File): Long =
        attachmentsDir.walkTopDown().filter { it.isFile }.sumOf { it.length() }

    suspend fun enforce(
        dao: MoneyDao,
        ownerId: String,
        attachmentsDir: File,
    ): Outcome {
        if (!attachmentsDir.exists()) return Outcome()

        // Jobs with no attachName add nothing, so any top-level file whose name no job gives is
        // treated as an orphan.
        val keep = dao.allJobs(ownerId).mapNotNull { it.attachName }.toSet()
        var removed = 0
        var evicted = 0
        var freed = 0L

        // 1. Remove orphans: top-level files that no job references any more.
        val topLevel = attachmentsDir.listFiles()?.filter { it.isFile } ?: emptyList()
        val keptFiles = mutableListOf<File>()
        topLevel.forEach { file ->
            if (file.name in keep) keptFiles += file else {
                val len = file.length()
                if (file.delete()) { removed++; freed += len }
            }
        }

        // 2. Enforce the size cap, oldest first. The measured total covers the
        //    referenced top-level files and attachments/media/.
        val media = File(attachmentsDir, MEDIA).listFiles()?.filter { it.isFile } ?: emptyList()
        val mediaOldestFirst = media.sortedBy { it.lastModified() }

        // The total leaves out orphans and any subdirectory other than media.
        var total = keptFiles.sumOf { it.length() } + mediaOldestFirst.sumOf { it.length() }

        // Media first...
        for (file in mediaOldestFirst) {
            if (total <= LIMIT_BYTES) break
            val len = file.length()
            // The total only drops when the delete succeeds, so a file that can't be deleted
            // leaves the loop moving on to the next one.
            if (file.delete()) { evicted++; freed += len; total -= len }
        }
        // ...then referenced job attachments, oldest first.
        if (total > LIMIT_BYTES) {
            keptFiles.sortedBy { it.lastModified() }.forEach { file ->
                if (total <= LIMIT_BYTES) return@forEach
                val len = file.length()
                if (file.delete()) { evicted++; freed += len; total -= len }
            }
        }

        return Outcome(removed, evicted, freed)
    }

    /** Records [userId] as the device owner. If a different owner was recorded
     *  before, wipes their data, resets [DiagLog] and [StartupMark], and deletes
     *  everything under [attachmentsDir]. Returns whether a wipe happened. */
    suspend fun adopt(dao: MoneyDao, userId: String, attachmentsDir: File): Boolean {
        val previous = dao.meta(OWNER)
        // The same owner signing in again writes nothing and keeps all data.
        if (previous == userId) return false
        dao.putMeta(MetaRow(OWNER, userId))
        if (previous == null) return false // first owner on this install — adopt, never wipe.
        // A different owner was recorded before — wipe.
        dao.wipeForNewOwner()
        // The wipe empties the meta table too, so the new owner is recorded again.
        dao.putMeta(MetaRow(OWNER, userId))
        DiagLog.reset()
        StartupMark.reset()
        // This clears the directory's contents but keeps the directory itself.
        attachmentsDir.listFiles()?.forEach { it.deleteRecursively() }
        return true
    }
}
