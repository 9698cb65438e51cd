/*
 * Unit tests of FiscalCodeParser on receipt QR strings. A well-formed string yields the sum, the
 * cashier time and the fingerprint, and a malformed one yields nulls and a flag instead of an
 * exception.
 */
package agency.uxcode.bark.money

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FiscalCodeParserTest {

    @Test
    fun receiptQrGivesSumTimeAndFingerprint() {
        // Surrounding spaces are trimmed, s=1234.50 becomes 123 450 kopecks, and the fn, i and fp
        // values are joined with colons into the fingerprint.
        val code = FiscalCodeParser.parse(" t=20240305T1407&s=1234.50&fn=9960440300000001&i=12345&fp=3456789012&n=1 ")
        assertEquals(123_450L, code.sumKopecks)
        assertEquals("05.03.2024 14:07", code.cashierTime?.text)
        assertEquals("2024-03-05T14:07:00", code.cashierTime?.iso)
        assertEquals("2024-03-05", code.cashierTime?.isoDay)
        assertEquals("9960440300000001:12345:3456789012", code.fingerprint)
        assertEquals(1, code.taxSystem)
        assertFalse(code.hasDuplicateKeys)
    }

    @Test
    fun malformedPartsAreDroppedNotThrown() {
        val code = FiscalCodeParser.parse("https://check.example/?t=20241305T2507&fn=&FN=1&i=2&i=9&bare&fp=%zz")
        // month 13 and hour 25 make no time; an empty fn is absent, the repeated key is only flagged
        assertNull(code.cashierTime)
        assertNull(code.fn)
        // i appears twice, and the first value, 2, is kept.
        assertEquals("2", code.documentNumber)
        // A percent sequence that cannot be decoded is kept as written.
        assertEquals("%zz", code.fiscalSign)
        assertTrue(code.hasDuplicateKeys)
        assertNull(code.sumKopecks)
        assertNull(code.fingerprint)
    }
}
