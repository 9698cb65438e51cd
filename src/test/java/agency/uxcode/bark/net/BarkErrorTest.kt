/*
 * Checks how BarkError reads a server error envelope and chooses its Kind. A full envelope yields
 * its code and fields, and its human text is built from message and next_action. A body that is
 * not an envelope becomes internal for a 5xx status and foreign_response otherwise. Codes with no
 * rule of their own are permanent below 500, except 429.
 */
package agency.uxcode.bark.net

import org.junit.Assert.assertEquals
import org.junit.Test

class BarkErrorTest {

    @Test
    fun envelopeIsReadAndItsCodeDecidesWhetherToRetry() {
        val error = BarkError.fromEnvelope(
            """{"code":"bad_payload","message":"сумма не указана","next_action":"укажите сумму","fields":{"amount":"нужна"},"extra":1}""",
            400,
        )
        assertEquals("bad_payload", error.code)
        assertEquals(mapOf("amount" to "нужна"), error.fields)
        assertEquals(BarkError.Kind.PERMANENT, error.kind)
        // Both parts are capitalised and joined by a full stop and a space, and the unknown extra
        // key is ignored.
        assertEquals("Сумма не указана. Укажите сумму", error.humanText)
    }

    @Test
    fun foreignAnswerIsInternalOnlyFor5xx() {
        val gateway = BarkError.fromEnvelope("<html>Bad gateway</html>", 502)
        assertEquals("internal", gateway.code)
        assertEquals(BarkError.Kind.TRANSIENT, gateway.kind)
        // an envelope without its message is not an envelope
        val missing = BarkError.fromEnvelope("""{"code":"conflict"}""", 404)
        assertEquals("foreign_response", missing.code)
    }

    @Test
    fun unnamedCodeIsPermanentBelow500ExceptRateLimit() {
        assertEquals(BarkError.Kind.PERMANENT, BarkError("conflict", "занято", httpStatus = 409).kind)
        assertEquals(BarkError.Kind.TRANSIENT, BarkError("slow_down", "подождите", httpStatus = 429).kind)
        assertEquals(BarkError.Kind.TRANSIENT, BarkError("conflict", "занято").kind)
    }
}
