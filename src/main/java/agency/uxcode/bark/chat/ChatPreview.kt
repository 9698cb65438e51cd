package agency.uxcode.bark.chat

/**
 * Превью сообщения: видеокружок/голосовое/фото/файл/видео заменяются лейблом,
 * действие и операция берут свой текст или лейбл, иначе берём текст, заменяем
 * переводы строк пробелами и ограничиваем 120 символами.
 */
internal object ChatPreview {
    const val ПРЕДЕЛ = 120

    /**
     * Action and operation bodies are kept whole. Other bodies are trimmed first, so "a\nb"
     * becomes "a b" and only inner newlines become spaces, then capped at 120.
     */
    fun serverParity(kind: String, body: String?): String = when (kind) {
        "video_note" -> "Видеокружок"
        "voice" -> "Голосовое"
        "photo" -> "Фото"
        "file" -> "Файл"
        "video" -> "Видео"
        "action" -> body?.takeIf { it.isNotEmpty() } ?: "Действие"
        "operation" -> body?.takeIf { it.isNotEmpty() } ?: "Операция"
        else -> (body.orEmpty()).trim().replace("\n", " ").ifEmpty { "Сообщение" }.take(ПРЕДЕЛ)
    }
}
