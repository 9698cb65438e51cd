/*
 * Checks how MoneyRights.of turns permission keys, and an optional list of bot chats, into flags.
 * No key list, or an empty one, gives MoneyRights.unknown.
 */
package agency.uxcode.bark.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MoneyRightsTest {

    @Test
    fun noPermissionSetYetMeansUnknown() {
        assertEquals(MoneyRights.unknown, MoneyRights.of(null))
        assertEquals(MoneyRights.unknown, MoneyRights.of(emptyList()))
    }

    @Test
    fun flagsFollowTheirKeysAndBotSectionsNeedTheirBotChat() {
        val viewer = MoneyRights.of(listOf(MoneyRights.SEE_MONEY))
        assertTrue(viewer.maySeeMoney)
        assertFalse(viewer.mayReport)
        assertTrue(viewer.seesOthersMoney)
        assertFalse(viewer.hasNoMoneyAtAll)

        // The Avito and site-lead flags stay off with only their keys; naming both bot chats turns
        // them on. Write access to Avito needs ASSIST_OPERATE, which neither list carries.
        val avito = listOf(MoneyRights.ASSIST_CONFIGURE, MoneyRights.SITE_LEAD_VIEW)
        assertFalse(MoneyRights.of(avito).mayAvito)
        assertFalse(MoneyRights.of(avito).maySiteLeads)
        val withBots = MoneyRights.of(avito, listOf("avito", "site_leads"))
        assertTrue(withBots.mayAvito)
        assertTrue(withBots.maySiteLeads)
        assertFalse(withBots.mayAvitoWrite)
        assertTrue(MoneyRights.of(listOf(MoneyRights.ASSIST_OPERATE)).mayAvitoWrite)
    }
}
