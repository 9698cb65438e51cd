/*
 * Holds one dialog record for JSON through kotlinx.serialization; every field except id has a
 * default, so a key missing from the input decodes to that default.
 */
package agency.uxcode.bark.hiring

import kotlinx.serialization.Serializable

/**
 * The getter-only имя has no backing field, so the serializer never writes or reads it.
 */
@Serializable
data class AvitoDialog(
    val id: String,
    val account_title: String = "",
    val candidate_name: String? = null,
    val external_chat_id: String = "",
    val status: String = "assistant",
    val status_title: String = "",
    val last_author_kind: String? = null,
    val last_message_at: String? = null,
    val на_паузе: Boolean = false,
    val ждут_подтверждения: Int = 0,
    val открытых_передач: Int = 0,
) {
    /** Имя кандидата; для пустого или не заданного имени — "Соискатель". */
    val имя: String get() = candidate_name?.takeIf { it.isNotBlank() } ?: "Соискатель"
}
