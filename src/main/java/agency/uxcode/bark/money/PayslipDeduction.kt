/*
 * Serializable payslip deduction line whose display title prefers a non-blank column_title,
 * otherwise the dictionary label for column_code.
 */
package agency.uxcode.bark.money

import kotlinx.serialization.Serializable

@Serializable
data class PayslipDeduction(
    val column_code: String,
    val amount: Long,
    val column_title: String? = null,
    val basis: String? = null,
) {
    val title: String
        get() = column_title?.takeIf { it.isNotBlank() } ?: PayslipDictionary.deduction(column_code)
}
