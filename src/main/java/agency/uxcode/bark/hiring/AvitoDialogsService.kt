/*
 * Wraps the hiring dialog endpoints through ApiClient: listing dialogs, loading one dialog's log
 * as AvitoDialogLog, posting text, resuming, and approving or discarding a message. Each action
 * returns only the примечание field of the ИтогOut reply.
 */
package agency.uxcode.bark.hiring

import agency.uxcode.bark.net.ApiClient
import kotlinx.serialization.builtins.ListSerializer

/** Диалоги: список, журнал диалога и действия с сообщениями. */
object AvitoDialogsService {
    /**
     * The limit, 200 by default, goes out as a string query parameter.
     */
    suspend fun list(limit: Int = 200): List<AvitoDialog> =
        ApiClient.get("/hiring/dialogs", ListSerializer(AvitoDialog.serializer()), mapOf("limit" to limit.toString()))

    suspend fun one(id: String): AvitoDialogLog = ApiClient.get("/hiring/dialogs/$id", AvitoDialogLog.serializer())

    /**
     * The text is wrapped in ТекстIn and JSON-encoded with ApiClient.json to form the request
     * body.
     */
    suspend fun write(id: String, текст: String): String =
        ApiClient.post("/hiring/dialogs/$id/messages", ИтогOut.serializer(), ApiClient.json.encodeToString(ТекстIn.serializer(), ТекстIn(текст))).примечание

    suspend fun resume(id: String): String = ApiClient.post("/hiring/dialogs/$id/resume", ИтогOut.serializer()).примечание

    /**
     * Approve and discard take a message id, not a dialog id.
     */
    suspend fun approve(messageId: String): String = ApiClient.post("/hiring/dialogs/messages/$messageId/approve", ИтогOut.serializer()).примечание

    suspend fun discard(messageId: String): String = ApiClient.post("/hiring/dialogs/messages/$messageId/discard", ИтогOut.serializer()).примечание
}
