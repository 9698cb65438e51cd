/*
 * Takes files shared from another app, copies them into a private folder and publishes the result
 * as Compose-observable Приём state. принять checks the addresses, and analyze chooses between the
 * single-document path and the snapshot batch. copyToFile streams each source under a byte cap,
 * recompress turns images into JPEG, and a manifest file records the kept names so that restore
 * can rebuild the state at construction. A generation counter guarded by lock lets a newer intake,
 * забыть or a lost-file check invalidate an older run, which then deletes only files carrying its
 * own random key prefix. Chat choice, owner binding and payload reading all act on the Готово
 * state.
 */
package agency.uxcode.bark.share

import agency.uxcode.bark.app.видДокумента
import agency.uxcode.bark.capture.ImageProcessor
import agency.uxcode.bark.net.ApiClient
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * папка is treated as exclusively this class's: clearAll wipes it and restore deletes whatever the
 * manifest does not list. сейчас supplies the timestamp stored in each Принятое, and свои decides
 * which share addresses are accepted.
 */
internal class Поделились(
    internal val папка: File,
    private val область: CoroutineScope,
    private val сейчас: () -> Long = { System.currentTimeMillis() },
    private val свои: СвоиАдреса = СвоиАдреса("agency.uxcode.bark", emptySet()),
) {
    // Thrown anywhere inside analyze to abort with a specific user-facing reason and next step;
    // принять turns it into Приём.Отказ after deleting the run's files.
    private class IntakeException(explanation: Пояснение) : Exception(explanation.причина) {
        val reason: String = explanation.причина
        val step: String = explanation.шаг
    }

    // Guards generation and the state writes that depend on it.
    private val lock = Any()
    // Bumped by each new intake, забыть and a lost-file check; a run keeps its own value and
    // publishes only if it is still current.
    private var generation = 0L
    // The last intake started by принятьВФоне; cancelled by забыть.
    private var job: Job? = null

    // Compose snapshot state, so the UI recomposes on every assignment.
    var состояние: Приём by mutableStateOf<Приём>(Приём.Нет)
        private set

    // Runs before any other call, so after a process restart the state reflects the manifest;
    // restore may delete files here.
    init {
        состояние = restore()
    }

    private class IncomingFile(
        val address: Uri,
        val name: String?,
        val size: Long?,
        val mimeType: String?,
    )

    fun принятьВФоне(
        файлы: ЧужиеФайлы,
        адреса: List<Uri>,
        тип: String?,
        хозяин: String?,
    ) {
        /**
         * The new job cancels and waits for the previous one before starting, so intakes started
         * through this method do not copy concurrently.
         */
        val previous = job
        job = область.launch {
            previous?.cancelAndJoin()
            принять(файлы, адреса, тип, хозяин)
        }
    }

    suspend fun принять(файлы: ЧужиеФайлы, адреса: List<Uri>, тип: String?, хозяин: String?) {
        // Claims a new generation and shows progress by distinct address count, e.g. [a, a, b]
        // shows 2.
        val myGeneration = synchronized(lock) {
            generation++
            состояние = Приём.Готовлю(адреса.distinct().size)
            generation
        }
        // Earlier accepted files and the manifest are wiped before copying, even if this intake
        // later fails.
        clearAll()
        // Every file of this run is named "<key>-…", which lets deleteByKey remove just this run's
        // files.
        val key = UUID.randomUUID().toString().take(8)
        val outcome: Приём = try {
            // A single address rejected by свои.чужой fails the whole intake with WRONG_ADDRESS.
            for (uri in адреса) {
                if (свои.чужой(uri)) continue
                throw IntakeException(WRONG_ADDRESS)
            }
            Приём.Готово(analyze(файлы, адреса.distinct(), тип, хозяин, key))
        } catch (error: IntakeException) {
            deleteByKey(key)
            Приём.Отказ(error.reason, error.step)
        } catch (error: CancellationException) {
            deleteByKey(key)
            throw error
        } catch (error: Exception) {
            // Любой сбой чтения — «файл не открылся», не краш.
            deleteByKey(key)
            Приём.Отказ(FILE_NOT_OPENED.причина, FILE_NOT_OPENED.шаг)
        }
        synchronized(lock) {
            // Пока шёл этот приём, начался новый: свои файлы этого приёма удаляются,
            // а состояние нового не трогается.
            if (myGeneration != generation) {
                if (outcome is Приём.Готово) deleteByKey(key)
                return
            }
            // The manifest is written before the state is published, under the same lock, so a
            // restart restores what was shown.
            if (outcome is Приём.Готово) writeManifest(outcome.что)
            состояние = outcome
        }
    }

    // Ignored unless an intake is Готово.
    fun выбратьЧат(чат: String) {
        synchronized(lock) {
            val current = состояние
            if (current is Приём.Готово) состояние = current.copy(чат = чат)
        }
    }

    fun другойЧат() {
        synchronized(lock) {
            val current = состояние
            if (current is Приём.Готово) состояние = current.copy(чат = null)
        }
    }

    /**
     * Читает принятые файлы целиком.
     * null — файлы исчезли: состояние становится отказом, папка очищается.
     */
    suspend fun содержимое(чат: String): ДляОтправки? {
        // Returns null both when nothing is ready and when the ready item belongs to another chat.
        val current = состояние as? Приём.Готово ?: return null
        if (current.чат != чат) return null
        val payload = withContext(Dispatchers.IO) { buildPayload(current) }
        if (payload == null) {
            synchronized(lock) {
                // Bumping the generation also makes any intake still in flight discard its result.
                generation++
                состояние = Приём.Отказ(FILE_LOST.причина, FILE_LOST.шаг)
            }
            clearAll()
        }
        return payload
    }

    /** Сбрасывает принятое, отменяет приём и стирает файлы. */
    fun забыть() {
        synchronized(lock) {
            // The generation is bumped before cancelling, so a run that reaches its publish step
            // anyway sees the mismatch.
            generation++
            состояние = Приём.Нет
        }
        job?.cancel()
        clearAll()
    }

    /**
     * Вход в диалог. Принятое без хозяина привязывается к вошедшему;
     * у принятого другой хозяин — оно забывается.
     */
    fun вошёл(хозяин: String) {
        var forgetIt = false
        synchronized(lock) {
            val current = состояние as? Приём.Готово ?: return
            val item = current.что
            when {
                item.хозяин == null -> {
                    val updated = item.copy(хозяин = хозяин)
                    // The manifest is rewritten so the new owner survives a restart.
                    writeManifest(updated)
                    состояние = current.copy(что = updated)
                }
                // Same owner: nothing changes.
                item.хозяин != хозяин -> forgetIt = true
            }
        }
        if (forgetIt) забыть()
    }

    /**
     * Выход из диалога. Принятое без хозяина остаётся, остальное забывается.
     */
    fun вышел() {
        when (val current = состояние) {
            is Приём.Готово -> {
                if (current.что.хозяин == null) return
            }
            is Приём.Готовлю, is Приём.Отказ -> Unit
            // Готовлю and Отказ fall through to забыть, which also cancels a running intake.
            Приём.Нет -> return
        }
        забыть()
    }

    private suspend fun analyze(
        files: ЧужиеФайлы,
        uris: List<Uri>,
        type: String?,
        owner: String?,
        key: String,
    ): Принятое {
        if (uris.isEmpty()) throw IntakeException(NO_FILE_PASSED)
        if (!папка.isDirectory && !папка.mkdirs()) throw IntakeException(NO_SPACE)
        // Metadata failures are tolerated; the resolver's type falls back to the type passed with
        // the share.
        val entries = uris.map { uri ->
            IncomingFile(
                address = uri,
                name = runCatching { files.имя(uri) }.getOrNull(),
                size = runCatching { files.размер(uri) }.getOrNull(),
                mimeType = runCatching { files.тип(uri) }.getOrNull() ?: type,
            )
        }
        // Only a single non-image entry takes the document path, and its header may still reveal
        // an image. A single image or any larger batch goes to snapshots, e.g. one file with null
        // type goes to the document path, two files to snapshots.
        return if (entries.size == 1 && !isImageType(entries.single().mimeType)) {
            documentOrSnapshot(files, entries.single(), owner, key)
        } else {
            snapshots(files, entries, owner, key)
        }
    }

    private suspend fun documentOrSnapshot(
        files: ЧужиеФайлы,
        entry: IncomingFile,
        owner: String?,
        key: String,
    ): Принятое {
        val name = имяДокумента(entry.name)
        // Заведомо тяжёлый не мучаем чтением: честное «слишком большой» раньше настоящего.
        if ((entry.size ?: 0) > 15_728_640L) throw IntakeException(tooLarge(name))
        val file = File(папка, "$key-файл")
        // The same cap is applied while copying, since the reported size may be missing or wrong.
        val copiedSize = copyToFile(files, entry.address, file, 15_728_640L) { tooLarge(name) }
        // Вид документа определяется по первым 16 байтам.
        val head = FileInputStream(file).use { stream ->
            val buffer = ByteArray(16)
            // read may return fewer than 16 bytes or -1; the buffer is trimmed to what was read.
            // An empty file cannot reach this point because copyToFile rejects it.
            buffer.copyOf(maxOf(0, stream.read(buffer)))
        }
        // A null kind falls into the unsupported branch.
        return when (видДокумента(head) ?: "") {
            "pdf" -> {
                val target = File(папка, "$key-документ.pdf")
                // A failed rename inside the folder is reported as NO_SPACE.
                if (!file.renameTo(target)) throw IntakeException(NO_SPACE)
                Принятое(
                    ВидПринятого.ДОКУМЕНТ,
                    listOf(target.name),
                    name,
                    copiedSize,
                    owner,
                    null,
                    сейчас(),
                )
            }
            "jpg", "png", "webp" -> {
                // An image shared without an image type is recompressed like a snapshot;
                // recompress deletes the raw copy.
                val image = recompress(file, File(папка, "$key-снимок-0.jpg"))
                    ?: throw IntakeException(SNAPSHOT_NOT_OPENED)
                Принятое(
                    ВидПринятого.СНИМКИ,
                    listOf(image.name),
                    "",
                    image.length(),
                    owner,
                    null,
                    сейчас(),
                )
            }
            else -> throw IntakeException(unsupportedFile(entry.name))
        }
    }

    private suspend fun snapshots(
        files: ЧужиеФайлы,
        entries: List<IncomingFile>,
        owner: String?,
        key: String,
    ): Принятое {
        // Entries with no type or the generic type are kept as possible images; decoding decides
        // later.
        val images = entries.filter {
            isImageType(it.mimeType) || it.mimeType == null || it.mimeType == ОБЩИЙ_ТИП
        }
        val skipped = entries.size - images.size
        // Reachable only with two or more entries, because a single non-image entry takes the
        // document path.
        if (images.isEmpty()) throw IntakeException(SEVERAL_FILES)
        val notes = mutableListOf<String>().apply {
            // For example, with 13 images only the first 10 are copied and the note says 10 of 13.
            if (images.size > 10) {
                add(
                    "Взял первые 10 снимков из ${images.size}: " +
                        "за раз уходит не больше 10. " +
                        "Остальные отправьте вторым заходом.",
                )
            }
            if (skipped > 0) {
                add(
                    "Видео и другие файлы пропущены: «Барк» принимает снимки и pdf, " +
                        "а pdf — по одному.",
                )
            }
        }
        val pages = mutableListOf<File>()
        var failed = 0
        for ((index, entry) in images.take(10).withIndex()) {
            currentCoroutineContext().ensureActive()
            val raw = File(папка, "$key-сырой-$index")
            val copied = try {
                copyToFile(files, entry.address, raw, RAW_SNAPSHOT_LIMIT) { SNAPSHOT_TOO_LARGE }
                true
            } catch (error: IntakeException) {
                // With one image its own error is the answer; with several, a failed copy is
                // counted and the rest go on.
                if (images.size == 1) throw error
                false
            }
            if (!copied) {
                failed++
                continue
            }
            val image = recompress(raw, File(папка, "$key-снимок-$index.jpg"))
            // A decode failure only counts as failed, but NO_SPACE from recompress aborts the
            // whole batch.
            if (image == null) failed++ else pages.add(image)
        }
        if (pages.isEmpty()) throw IntakeException(SNAPSHOT_NOT_OPENED)
        if (failed > 0) {
            notes.add("Часть снимков не открылась — отправлю остальные.")
        }
        // The size is the sum of the JPEG outputs; notes are joined with spaces, or null when
        // there are none.
        return Принятое(
            ВидПринятого.СНИМКИ,
            pages.map { it.name },
            "",
            pages.sumOf { it.length() },
            owner,
            notes.joinToString(" ").ifEmpty { null },
            сейчас(),
        )
    }

    // Returns the number of bytes copied. A partial target left by any throw is removed by принять
    // through the key prefix.
    private suspend fun copyToFile(
        files: ЧужиеФайлы,
        address: Uri,
        target: File,
        limit: Long,
        tooBig: () -> Пояснение,
    ): Long {
        // Open failures and a null stream all map to FILE_NOT_OPENED.
        val source = try {
            files.открыть(address)
        } catch (_: SecurityException) {
            null
        } catch (_: IOException) {
            null
        } ?: throw IntakeException(FILE_NOT_OPENED)
        return source.use { input ->
            val sink = try {
                target.outputStream()
            } catch (_: IOException) {
                throw IntakeException(NO_SPACE)
            }
            sink.use { output ->
                val buffer = ByteArray(64 * 1024)
                var total = 0L
                while (true) {
                    currentCoroutineContext().ensureActive()
                    val count = try {
                        input.read(buffer)
                    } catch (_: IOException) {
                        throw IntakeException(FILE_NOT_OPENED)
                    } catch (_: SecurityException) {
                        throw IntakeException(FILE_NOT_OPENED)
                    }
                    if (count < 0) break
                    total += count
                    // The check comes before the write, so the target never holds more than limit
                    // bytes: a source of exactly limit bytes passes, one byte more throws.
                    if (total > limit) throw IntakeException(tooBig())
                    try {
                        output.write(buffer, 0, count)
                    } catch (_: IOException) {
                        throw IntakeException(NO_SPACE)
                    }
                }
                // A source that yields no bytes is rejected rather than sent empty.
                if (total == 0L) throw IntakeException(EMPTY_FILE)
                total
            }
        }
    }

    // Returns null if decoding or processing fails, and turns a write IOException into NO_SPACE.
    // The raw file is deleted in every case, success included, so only the JPEG remains.
    private fun recompress(raw: File, target: File): File? {
        try {
            // Orientation is read from the raw bytes before decoding, and its rotation and
            // mirroring are applied to the output.
            val orientation = ImageProcessor.ориентация { raw.inputStream() }
            val bitmap = ImageProcessor.изФайла(raw) ?: return null
            val bytes = ImageProcessor.довести(
                bitmap,
                orientation.градусы,
                orientation.зеркало,
                SNAPSHOT_QUALITY,
                null,
            ) ?: return null
            target.writeBytes(bytes)
        } catch (_: IOException) {
            throw IntakeException(NO_SPACE)
        } finally {
            raw.delete()
        }
        return target
    }

    // Reads every listed file fully into memory; any missing file makes the whole payload null.
    private fun buildPayload(current: Приём.Готово): ДляОтправки? {
        val item = current.что
        return when (item.вид) {
            ВидПринятого.ДОКУМЕНТ -> {
                // documentOrSnapshot always records exactly one name for a document.
                val file = File(папка, item.файлы.single())
                if (!file.isFile) {
                    null
                } else {
                    ДляОтправки.Документ(
                        имя = item.имя,
                        байты = file.readBytes(),
                    )
                }
            }
            ВидПринятого.СНИМКИ -> {
                val parts = item.файлы.map { File(папка, it) }
                if (parts.any { !it.isFile }) {
                    null
                } else {
                    ДляОтправки.Снимки(
                        кадры = parts.map { it.readBytes() },
                    )
                }
            }
        }
    }

    private fun restore(): Приём {
        val saved = runCatching {
            ApiClient.json.decodeFromString(Принятое.serializer(), manifestFile.readText())
        }.getOrNull()
        // A missing or unreadable manifest, or one listing no files, leaves nothing worth keeping.
        if (saved == null || saved.файлы.isEmpty()) {
            clearAll()
            return Приём.Нет
        }
        // Пропал хоть один файл из описи — принятое недействительно целиком.
        if (saved.файлы.any { !File(папка, it).isFile }) {
            clearAll()
            return Приём.Нет
        }
        // Всё, чего нет в описи, из папки удаляется.
        папка.listFiles()?.forEach { entry ->
            if (entry.name != manifestFile.name && entry.name !in saved.файлы) entry.delete()
        }
        return Приём.Готово(saved)
    }

    // Writes to a temporary file and then renames it, so an interrupted write leaves the old
    // manifest readable. If the rename fails, the old manifest is deleted and the rename retried.
    // Every error is swallowed, so a Готово state may exist without a manifest and then restore
    // yields Нет after a restart.
    private fun writeManifest(item: Принятое) {
        runCatching {
            папка.mkdirs()
            val temp = File(папка, "опись.json.новая")
            temp.writeText(ApiClient.json.encodeToString(Принятое.serializer(), item))
            if (!temp.renameTo(manifestFile)) {
                manifestFile.delete()
                temp.renameTo(manifestFile)
            }
        }
    }

    private fun clearAll() {
        // The manifest is deleted too; listFiles returns null when the folder does not exist.
        папка.listFiles()?.forEach { it.delete() }
    }

    private fun deleteByKey(key: String) {
        // The manifest never matches a key prefix, so it survives this cleanup.
        папка.listFiles()
            ?.filter { it.name.startsWith("$key-") }
            ?.forEach { it.delete() }
    }

    // restore excludes this name when pruning files that are not in the manifest.
    private val manifestFile: File get() = File(папка, "опись.json")

    // A user-facing reason and the step to take next; it becomes the content of Приём.Отказ.
    data class Пояснение(val причина: String, val шаг: String)

    companion object {
        // Treated in snapshots as a possible image rather than as an unsupported file.
        const val ОБЩИЙ_ТИП = "application/octet-stream"
        private const val SNAPSHOT_QUALITY = 80

        // Потолок для сырого снимка до пережатия.
        private const val RAW_SNAPSHOT_LIMIT = 64L * 1024 * 1024
        private val NO_FILE_PASSED = Пояснение(
            "Приложение не передало файл",
            "Поделитесь ещё раз или приложите файл прямо в чате: «+», затем «Файл».",
        )
        private val FILE_NOT_OPENED = Пояснение(
            "Файл не открылся: приложение, из которого вы делились, не дало его прочитать",
            "Откройте файл там ещё раз и снова нажмите «Поделиться», затем «Барк».",
        )
        private val WRONG_ADDRESS = Пояснение(
            "Файл не открылся: приложение передало его в виде, который «Барк» не принимает",
            "Найдите файл в приложении «Файлы» или «Загрузки» и поделитесь им оттуда.",
        )
        private val EMPTY_FILE = Пояснение(
            "Файл пустой — отправлять нечего",
            "Проверьте файл в том приложении и поделитесь им ещё раз.",
        )
        private val NO_SPACE = Пояснение(
            "На телефоне кончилось место — файл не сохранился",
            "Освободите место и поделитесь ещё раз.",
        )
        private val SNAPSHOT_NOT_OPENED = Пояснение(
            "Снимок не открылся: телефон не смог его прочитать",
            "Сделайте снимок экрана с этой картинкой и поделитесь им.",
        )
        private val SNAPSHOT_TOO_LARGE = Пояснение(
            "Снимок больше 64 МБ — такой на телефоне не обработать",
            "Сделайте снимок экрана с ним и поделитесь им.",
        )
        private val SEVERAL_FILES = Пояснение(
            "Несколько файлов за раз «Барк» не отправит — только снимки",
            "Поделитесь каждым файлом отдельно.",
        )
        private val FILE_LOST = Пояснение(
            "Файл, которым вы поделились, не сохранился на телефоне",
            "Поделитесь им ещё раз.",
        )

        // The 15 MB in the text matches the 15_728_640-byte cap in documentOrSnapshot.
        private fun tooLarge(name: String) = Пояснение(
            причина = "«$name» больше 15 МБ — такой файл не уйдёт на объектовой связи",
            шаг = "Пришлите его по частям или снимком страницы.",
        )

        private fun unsupportedFile(name: String?): Пояснение {
            val subject = if (name != null) "«$name»" else "Такой файл"
            return Пояснение(
                причина = "$subject «Барк» не отправит: принимаем pdf и снимки",
                шаг = "Ворд или Эксель сохраните в pdf и поделитесь ещё раз.",
            )
        }

        // Any subtype counts, e.g. "image/jpeg" or "image/heic".
        private fun isImageType(type: String?): Boolean = type != null && type.startsWith("image/")

        // Slashes become spaces so the name cannot form a path, then it is trimmed and cut to 120
        // characters, e.g. "a/b.pdf" becomes "a b.pdf". A null or blank name becomes
        // "Документ.pdf"; no extension is added otherwise.
        internal fun имяДокумента(имя: String?): String {
            val candidate = имя
                ?.replace('/', ' ')
                ?.replace('\\', ' ')
                ?.trim()
                ?.take(120)
            return if (candidate.isNullOrBlank()) "Документ.pdf" else candidate
        }
    }
}
