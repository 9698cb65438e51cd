package agency.uxcode.bark.chat

import kotlinx.serialization.Serializable

/** Результат расшифровки голосового сообщения. */
@Serializable
data class VoiceReading(val file_id: String,
    val message_id: String? = null, val transcribed: Boolean = false,
    val text: String? = null, val draft: OperationDraft? = null,
    val note: String,
)
