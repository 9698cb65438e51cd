/*
 * Checks which ЗаписьВерсии entries UpdateChangelog offers in рассказать after a sequence of
 * launches that share one in-memory ПамятьРассказа, and that понятно() stops them being offered
 * again.
 */
package agency.uxcode.bark.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateChangelogTest {

    /**
     * Entries are listed newest first, and the tests expect рассказать to come back in that same
     * order.
     */
    private val записи = listOf(
        ЗаписьВерсии("1.2.0", "2026-03-01", новое = listOf("Переводы")),
        ЗаписьВерсии("1.1.0", "2026-02-01", исправлено = listOf("Чеки")),
        ЗаписьВерсии("1.0.0", "2026-01-01", новое = listOf("Начало")),
    )

    /**
     * Map-backed memory shared by every запуск within one test, so each launch sees what earlier
     * launches recorded; a null value removes the key.
     */
    private val память = object : ПамятьРассказа {
        val строки = mutableMapOf<String, String>()
        override fun строка(ключ: String): String? = строки[ключ]
        override fun записать(ключ: String, значение: String?) {
            if (значение == null) строки.remove(ключ) else строки[ключ] = значение
        }
    }

    /**
     * Imitates one app start: a fresh UpdateChangelog over the shared memory, with отметитьЗапуск
     * called at once; следы is the answer to whether traces of an old install exist.
     */
    private fun запуск(версия: String, следы: Boolean = false) =
        UpdateChangelog(память, записи, версия, { следы }).also { it.отметитьЗапуск() }

    @Test
    fun afterAnUpdateTellsEveryVersionSinceThePreviousUntilDismissed() {
        assertTrue(запуск("1.0.0").рассказать.isEmpty())

        val обновлённый = запуск("1.2.0")
        assertEquals(listOf("1.2.0", "1.1.0"), обновлённый.рассказать.map { it.версия })
        // Relaunching before the note was seen tells the same range again.
        assertEquals(listOf("1.2.0", "1.1.0"), запуск("1.2.0").рассказать.map { it.версия })

        обновлённый.понятно()
        assertTrue(обновлённый.рассказать.isEmpty())
        assertTrue(запуск("1.2.0").рассказать.isEmpty())
    }

    @Test
    fun anUpdateToAVersionWithoutItsOwnEntryIsToldOnce() {
        запуск("1.0.0")
        // 1.3.0 has no entry of its own, yet everything newer than 1.0.0 is still told: 1.2.0 and
        // 1.1.0.
        val обновлённый = запуск("1.3.0")
        assertEquals(listOf("1.2.0", "1.1.0"), обновлённый.рассказать.map { it.версия })
        обновлённый.понятно()
        assertTrue(запуск("1.3.0").рассказать.isEmpty())
    }

    @Test
    fun freshInstallTellsOnlyOverTracesOfAnOldOneAndADowngradeTellsNothing() {
        // With empty memory and traces present, only the launched version's own entry is told, not
        // the 1.0.0 below it.
        assertEquals(listOf("1.1.0"), запуск("1.1.0", следы = true).рассказать.map { it.версия })
        assertTrue(запуск("1.0.0").рассказать.isEmpty())
        // Unknown or non-release versions record nothing.
        assertTrue(запуск("1.3").рассказать.isEmpty())
        // The 1.3 launch recorded nothing, so the stored версия is still the 1.0.0 from the
        // downgrade launch.
        assertEquals("1.0.0", память.строка("версия"))
    }
}
