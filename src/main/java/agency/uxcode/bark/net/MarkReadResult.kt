package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

/** Результат mark-read: сколько отмечено прочитанным и сколько осталось непрочитанным. */
@Serializable
data class MarkReadResult(
    val marked: Int = 0,
    val unread: Int = 0,
)
