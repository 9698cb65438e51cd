/*
 * Represents a payroll year and month and formats it as Russian text, with month arithmetic that
 * carries across years and a helper for the month before a given instant.
 */
package agency.uxcode.bark.money

import java.util.Calendar

data class PayslipPeriod(val year: Int, val month: Int) {
    val sentenceTitle: String
        get() {
            // A month outside 1..12 is shown in numeric form, e.g. 13.2024.
            if (month in 1..12) {
                return "${MONTHS[month - 1]} $year"
            }
            return "$month.$year"
        }

    val title: String
        get() {
            val title = sentenceTitle
            if (title.isEmpty()) return title
            return title.first().uppercase() + title.drop(1)
        }

    fun shifted(months: Int): PayslipPeriod {
        // Flattening to a month count lets shifts carry: 2024/12 shifted by 1 gives 24300, which
        // is 2025/1.
        val shiftedMonth = year * 12 + (month - 1) + months
        return PayslipPeriod(shiftedMonth / 12, shiftedMonth % 12 + 1)
    }

    companion object {
        fun previous(now: Long = System.currentTimeMillis()): PayslipPeriod {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = now
            // The year also rolls back, so January gives December of the prior year;
            // Calendar.MONTH is zero-based, hence +1.
            calendar.add(Calendar.MONTH, -1)
            return PayslipPeriod(
                year = calendar.get(Calendar.YEAR),
                month = calendar.get(Calendar.MONTH) + 1,
            )
        }

        private val MONTHS = listOf(
            "январь", "февраль", "март", "апрель", "май", "июнь",
            "июль", "август", "сентябрь", "октябрь", "ноябрь", "декабрь",
        )
    }
}
