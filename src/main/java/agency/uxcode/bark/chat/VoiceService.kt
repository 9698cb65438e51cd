/*
 * Sends voice requests through ApiClient: phrase text is posted as JSON and returns an
 * OperationDraft, and an uploaded file id is posted to the transcribe endpoint and returns a
 * VoiceReading.
 */
package agency.uxcode.bark.chat

import agency.uxcode.bark.net.ApiClient

/** Голосовые запросы к API. */
object VoiceService {

    /** Текст фразы → OperationDraft. */
    suspend fun draftFromText(
        text: String, messageId: String? = null,
    ): OperationDraft = ApiClient.post(
        "/operations/draft-from-text",
        OperationDraft.serializer(),
        ApiClient.json.encodeToString(
            OperationDraftIn.serializer(),
            OperationDraftIn(text, messageId),
        ),
    )

    /** Расшифровка голосового файла, уже загруженного на сервер. */
    suspend fun transcribe(fileId: String, messageId: String? = null): VoiceReading {
        // message_id is added to the query only when given, with no URL encoding.
        val qs = if (messageId != null) "?message_id=$messageId" else ""
        return ApiClient.post("/files/$fileId/transcribe$qs", VoiceReading.serializer())
    }
}
