package agency.uxcode.bark.chat

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Сериализация реакций сообщения в строку: JSON-массив `List<ReactionOut>`; `""` = нет реакций.
 * Нечитаемая или пустая строка разбирается как пустой список.
 */
public object ChatReactions {
    /**
     * Ignoring unknown keys lets strings that carry extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val список: KSerializer<List<ReactionOut>> = ListSerializer(ReactionOut.serializer())

    /**
     * An empty list is stored as "", not "[]".
     */
    fun encode(реакции: List<ReactionOut>): String =
        if (реакции.isEmpty()) "" else json.encodeToString(список, реакции)

    /**
     * Null, empty or malformed input never throws and yields an empty list.
     */
    fun decode(строка: String?): List<ReactionOut> =
        if (строка.isNullOrEmpty()) emptyList()
        else runCatching { json.decodeFromString(список, строка) }.getOrElse { emptyList() }
}
