package agency.uxcode.bark.chat

import java.io.File
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Хранилище черновиков ввода чата: ключ → текст, персистится на диск и переживает
 * перезапуск приложения.
 *
 * Ключ — id чата без учёта регистра.
 */
class ChatDrafts(private val dir: File) {

    private val файл = File(dir, "drafts.json")
    /**
     * Loaded once here; a missing or unparsable file gives an empty map.
     */
    private val память: MutableMap<String, String> = прочитать()

    /** Текущий текст черновика. Пустая строка, если черновика нет. */
    fun text(chatId: String): String = память[ключ(chatId)].orEmpty()

    /** Сохранить текст черновика. Пустой текст удаляет запись. */
    fun save(text: String, chatId: String) {
        val k = ключ(chatId)
        // Whitespace-only text counts as blank and also removes the draft.
        if (text.isBlank()) {
            if (память.remove(k) == null) return // не было и нет — писать не нужно
        } else {
            if (память[k] == text) return // без изменений — писать не нужно
            память[k] = text
        }
        записать()
    }

    /** Чистит всё. */
    fun clear() {
        память.clear()
        файл.delete()
    }

    /**
     * Lowercased, so "AB" and "ab" share one draft.
     */
    private fun ключ(chatId: String): String = chatId.lowercase()

    private fun прочитать(): MutableMap<String, String> = runCatching {
        if (!файл.exists()) LinkedHashMap<String, String>()
        else разбор.decodeFromString(словарь, файл.readText()).toMutableMap()
    }.getOrElse { LinkedHashMap() }

    private fun записать() {
        // Failures are ignored: memory keeps the change even if the file is not written.
        runCatching {
            dir.mkdirs()
            файл.writeText(разбор.encodeToString(словарь, память))
        }
    }

    private companion object {
        val разбор = Json { ignoreUnknownKeys = true }
        val словарь = MapSerializer(String.serializer(), String.serializer())
    }
}
