package agency.uxcode.bark.calls

import kotlinx.serialization.Serializable

/**
 * Пропуск в комнату: комната, токен и адрес сервера.
 */
@Serializable
data class CallPass(
    val room: String,
    val token: String,
    val url: String = "",
)
