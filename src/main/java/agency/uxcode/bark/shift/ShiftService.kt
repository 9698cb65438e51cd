/*
 * Wraps the shift endpoints as suspend calls on ApiClient, and each call pairs one path with a
 * serializer for the reply. Request bodies are encoded to JSON text with ApiClient.json before
 * they are posted. Check-in and check-out also pass an idempotency key that the caller supplies,
 * while confirm and patrol expect no response body.
 */
package agency.uxcode.bark.shift

import agency.uxcode.bark.money.ListSlice
import agency.uxcode.bark.net.ApiClient
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable

object ShiftService {

    /**
     * The nullable serializer lets a JSON null reply decode as no current shift.
     */
    suspend fun current(): DutyShift? =
        ApiClient.get("/shifts/current", DutyShift.serializer().nullable)

    /**
     * The reply decodes as a ListSlice, and only its items list is returned.
     */
    suspend fun assignments(employeeId: String): List<DutyAssignment> =
        ApiClient.get(
            "/employees/$employeeId/assignments",
            ListSlice.serializer(DutyAssignment.serializer()),
        ).items

    /**
     * Unlike assignments, this reply decodes as a plain JSON list, not a ListSlice.
     */
    suspend fun presenceSummary(since: String, until: String): List<PresenceSummary> =
        ApiClient.get(
            "/duty/presence-summary",
            ListSerializer(PresenceSummary.serializer()),
            mapOf("since" to since, "until" to until),
        )

    suspend fun checkIn(body: CheckInBody, idempotencyKey: String): DutyShift =
        ApiClient.post(
            "/shifts/check-in",
            DutyShift.serializer(),
            ApiClient.json.encodeToString(CheckInBody.serializer(), body),
            idempotencyKey,
        )

    suspend fun checkOut(shiftId: String, body: CheckOutBody, idempotencyKey: String): DutyShift =
        ApiClient.post(
            "/shifts/$shiftId/check-out",
            DutyShift.serializer(),
            ApiClient.json.encodeToString(CheckOutBody.serializer(), body),
            idempotencyKey,
        )

    suspend fun confirm(checkId: String, body: PresenceBody) {
        ApiClient.postNoContent(
            "/shifts/checks/$checkId/confirm",
            ApiClient.json.encodeToString(PresenceBody.serializer(), body),
        )
    }

    suspend fun patrol(shiftId: String, body: PatrolBody) {
        ApiClient.postNoContent(
            "/shifts/$shiftId/patrol",
            ApiClient.json.encodeToString(PatrolBody.serializer(), body),
        )
    }
}
