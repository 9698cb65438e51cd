/*
 * Checks that kopeck amounts display as whole roubles grouped by no-break spaces, and that typed
 * amounts parse back to whole-rouble kopecks or to null.
 */
package agency.uxcode.bark.money

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MoneyFormatTest {

    @Test
    fun kopecksShowAsGroupedWholeRoubles() {
        assertEquals("1\u00A0234\u00A0568", MoneyFormat.money(123_456_750))
        // −1.50 roubles rounds away from zero to −2, while −0.40 rounds to 0 and drops its minus
        // sign.
        assertEquals("\u22122", MoneyFormat.money(-150))
        assertEquals("0", MoneyFormat.money(-40))
        assertEquals("12\u00A0400\u00A0₽", MoneyFormat.moneyWithSign(1_240_000))
    }

    @Test
    fun typedAmountRoundsToWholeRouble() {
        assertEquals(1_300L, MoneyInput.kopecks("12,50 ₽"))
        assertEquals(120_000L, MoneyInput.kopecks("1\u00A0200.49"))
        assertEquals(100L, MoneyInput.kopecks(".5"))
        assertNull(MoneyInput.kopecks("1.234"))
        assertNull(MoneyInput.kopecks("1.2.3"))
        assertNull(MoneyInput.kopecks("1234567890"))
        assertNull(MoneyInput.эхо("0,4"))
        assertEquals("1,5", DecimalText.of("1.500"))
    }
}
