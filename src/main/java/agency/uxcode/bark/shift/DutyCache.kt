package agency.uxcode.bark.shift

import agency.uxcode.bark.net.ApiClient
import java.io.File
import kotlinx.serialization.Serializable

/**
 * A local copy of the duty assignment, stored together with the owner it was
 * saved for, so it can be read back without the network.
 */
object DutyCache {

    private const val FILE_NAME = "duty-assignment.json"

    @Serializable
    private data class Record(
        /** Who this assignment was saved for. */
        val ownerId: String,
        val savedAt: Long,
        val assignment: DutyAssignment,
    )

    fun save(dir: File, assignment: DutyAssignment, ownerId: String, nowMs: Long) {
        /**
         * Exceptions from mkdirs or the write are caught and dropped.
         */
        runCatching {
            dir.mkdirs()
            File(dir, FILE_NAME).writeText(
                ApiClient.json.encodeToString(
                    Record.serializer(),
                    Record(ownerId, nowMs, assignment),
                ),
            )
        }
        // Best effort; a failed cache write is ignored.
    }

    /** The cached assignment, or null if none, unreadable, or from a different owner. */
    fun load(dir: File, ownerId: String): DutyAssignment? {
        val file = File(dir, FILE_NAME)
        if (!file.exists()) return null
        // A corrupt or unreadable file gives null here instead of throwing.
        val record = runCatching {
            ApiClient.json.decodeFromString(Record.serializer(), file.readText())
        }.getOrNull() ?: return null
        // An assignment saved for a different owner counts as absent, so it is never handed to
        // another user.
        return record.assignment.takeIf { record.ownerId == ownerId }
    }

    fun forget(dir: File) {
        // A missing file or a failed delete is ignored.
        runCatching { File(dir, FILE_NAME).delete() }
    }
}
