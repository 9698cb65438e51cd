/*
 * Turns deduction and debt codes into Russian display labels using two separate lookup tables, and
 * returns unknown codes unchanged.
 */
package agency.uxcode.bark.money

object PayslipDictionary {
    private val DEDUCTIONS = mapOf(
        "advance" to "Аванс",
        "tickets" to "Билет",
        "training" to "Обучение",
        "license" to "Удостоверение",
        "uniform" to "Форма",
        "fine" to "Штраф",
        "alimony" to "Алименты",
        "other_deduction" to "Прочие удержания",
    )

    /**
     * Debts have their own table, so the same code, such as fine, is looked up independently of
     * deductions.
     */
    private val DEBTS = mapOf(
        "ticket" to "Билет",
        "training" to "Обучение",
        "uniform" to "Форма",
        "license" to "Удостоверение",
        "credit" to "Заём",
        "housing" to "Жильё",
        "car" to "Автомобиль",
        "repair" to "Ремонт",
        "fine" to "Штраф",
        "unconfirmed_advance" to "Неподтверждённый аванс",
        "other" to "Прочее",
    )

    /**
     * An unmapped code such as "bonus" falls back to "bonus" itself, so lookup never fails.
     */
    fun deduction(code: String): String = DEDUCTIONS[code] ?: code
    fun debt(code: String): String = DEBTS[code] ?: code
}
