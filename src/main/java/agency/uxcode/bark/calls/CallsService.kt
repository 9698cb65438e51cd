package agency.uxcode.bark.calls

import agency.uxcode.bark.net.ApiClient
import kotlinx.serialization.builtins.ListSerializer

/** Звонки: возможности, начало, приём, отказ, завершение и опрос активных. */
object CallsService {
    /** `GET /calls/capabilities`: какие звонки доступны. */
    suspend fun capabilities(): CallCapabilities =
        ApiClient.get("/calls/capabilities", CallCapabilities.serializer())

    /** `POST /calls`: позвонить в чат [chatId]. */
    suspend fun start(chatId: String, kind: CallKind): CallOut =
        ApiClient.post(
            "/calls", CallOut.serializer(),
            ApiClient.json.encodeToString(CallIn.serializer(), CallIn(chatId, kind.raw)),
        )

    /** `POST /calls/{id}/end`: положить трубку или отменить звонок. */
    suspend fun end(callId: String) {
        ApiClient.postNoContent("/calls/$callId/end")
    }

    /** `POST /calls/{id}/decline`: отклонить входящий. */
    suspend fun decline(callId: String) {
        ApiClient.postNoContent("/calls/$callId/decline")
    }

    /** `POST /calls/{id}/accept`: принять входящий, в ответ — пропуск в комнату. */
    suspend fun accept(callId: String): CallPass =
        ApiClient.post("/calls/$callId/accept", CallPass.serializer())

    /** `GET /calls/{id}`: один звонок. */
    suspend fun one(callId: String): CallOut =
        ApiClient.get("/calls/$callId", CallOut.serializer())

    /** `GET /calls/active`: звонки, что идут сейчас. */
    suspend fun active(): List<CallOut> =
        ApiClient.get("/calls/active", ListSerializer(CallOut.serializer()))
}
