package agency.uxcode.bark.chat

import agency.uxcode.bark.diag.DiagLog
import agency.uxcode.bark.net.ApiClient
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File

/**
 * Кэш вложений мессенджера.
 *
 * Хранит превью и полный размер в папке media под [root].
 */
class MediaCache(private val root: File) {
    // Замок на файл: два конкурентных запроса одного файла дают одну сетевую
    // загрузку. Замки не чистятся.
    private val locks = mutableMapOf<String, Mutex>()
    private val sharedLock = Mutex()

    /** Превью-файл — скачивает и кэширует при отсутствии. null — не вышло. */
    suspend fun thumb(fileId: String): File? = fetch(fileId, "thumb", "/files/$fileId/thumb")

    /** Полный размер. */
    suspend fun full(fileId: String): File? = fetch(fileId, "full", "/files/$fileId")

    /** Только из кэша — без сети. */
    fun cached(fileId: String, kind: String = "thumb"): File? =
        File(mediaDir(), "$fileId.$kind").takeIf { it.exists() && it.length() > 0 }

    /** Свой файл по имени под корнем; сети нет. */
    fun own(name: String?): File? =
        name?.let { File(root, it) }?.takeIf { it.exists() && it.length() > 0 }

    /** Очистить кэш медиа. */
    fun clear() {
        // Leftover .part files live in the same folder and are removed too.
        mediaDir().listFiles()?.forEach { it.delete() }
    }

    /** Объём занятого кэшем медиа. */
    fun usedBytes(): Long = mediaDir().listFiles()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L

    private suspend fun fetch(fileId: String, вид: String, путь: String): File? {
        // Быстрый путь — без замка: готов, так и отдадим.
        cached(fileId, вид)?.let { return it }
        // The map itself is guarded by sharedLock so concurrent getOrPut calls agree on one Mutex.
        // The key joins fileId and kind, so a file's thumb and full size download independently.
        val lock = sharedLock.withLock { locks.getOrPut(fileId + вид) { Mutex() } }
        return lock.withLock {
            // Check again under the lock: a caller that waited behind a finished download gets the
            // file without fetching it again.
            cached(fileId, вид)?.let { return@withLock it }
            // Сбой загрузки не ошибка (null), но пишется в диагностику.
            val байты = runCatching { ApiClient.download(путь) }
                .onFailure { DiagLog.write("[Вложение] не скачалось: ${DiagLog.short(fileId)} · ${DiagLog.причина(it)}") }
                .getOrNull()
            // An empty body counts as a miss, since cached() ignores zero-length files anyway.
            if (байты != null && байты.isNotEmpty()) {
                // Пишем во временный файл и переименовываем — кэш не бывает с полу-файлом.
                mediaDir().mkdirs()
                val tmp = File(mediaDir(), "$fileId.$вид.part").apply { writeBytes(байты) }
                val target = File(mediaDir(), "$fileId.$вид")
                // If the rename fails, the temporary file is removed and null is returned.
                if (tmp.renameTo(target)) target else tmp.delete().let { null }
            } else null
        }
    }

    private fun mediaDir() = File(root, "media")
}
