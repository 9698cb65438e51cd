/*
 * Holds one serializable payslip debt and derives a display title from the first non-blank text.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class PayslipDebt(
    val debt_type: String,
    val debt_type_title: String? = null,
    val description: String? = null,
    val initial_amount: Long = 0,
    val outstanding: Long = 0,
    val schedule_value: Long? = null,
    val schedule_note: String? = null,
    val note: String? = null,
) {
    /**
     * Null or blank fields fall through in turn, so a blank description yields debt_type_title,
     * else the dictionary lookup.
     */
    val title: String
        get() = description?.takeIf { it.isNotBlank() }
            ?: debt_type_title?.takeIf { it.isNotBlank() }
            ?: PayslipDictionary.debt(debt_type)
}
