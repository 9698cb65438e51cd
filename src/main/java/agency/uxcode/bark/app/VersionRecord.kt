package agency.uxcode.bark.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Запись о версии: номер, дата, новое и исправленное. */
@Serializable
data class ЗаписьВерсии(
    @SerialName("версия") val версия: String,
    @SerialName("дата") val дата: String? = null,
    @SerialName("новое") val новое: List<String> = emptyList(),
    @SerialName("исправлено") val исправлено: List<String> = emptyList(),
)

/** Прежнее имя [ЗаписьВерсии]. */
typealias ReleaseEntry = ЗаписьВерсии
