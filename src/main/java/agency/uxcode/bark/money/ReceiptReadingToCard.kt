/*
 * Turns a server receipt reading into the data for a draft expense card. apply gives up unless the
 * reading is recognized with a positive amount, turns a trimmed merchant into the title, and
 * passes spent_at through humanDay. humanDay matches the date against the caller's now, so passing
 * a fixed now makes results repeatable.
 */
package agency.uxcode.bark.money

import java.util.Calendar

/**
 * Из чтения чека в черновик карточки расхода.
 *
 * [Filled] — чистые данные черновика.
 */
object ReceiptReadingToCard {

    /** Предупреждение к черновику: сумму могли прочитать неверно. */
    const val HINT =
        "\u0421\u0443\u043c\u043c\u0443 \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043b\u0438 \u0441\u043e \u0441\u043d\u0438\u043c\u043a\u0430, \u0430 \u043d\u0435 \u0441 \u043a\u043e\u0434\u0430 \u0447\u0435\u043a\u0430. \u0421\u0432\u0435\u0440\u044c\u0442\u0435 \u0441 \u0431\u0443\u043c\u0430\u0436\u043a\u043e\u0439 \u2014 \u043d\u0435 \u0441\u0445\u043e\u0434\u0438\u0442\u0441\u044f, \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u00ab\u0423\u0442\u043e\u0447\u043d\u0438\u0442\u044c\u00bb."

    data class Filled(
        val amountKopecks: Long,
        val title: String?,
        val dayText: String?,
        /** Нота к черновику. */
        val hint: String,
    )

    /** ReceiptReading → черновик; чек не распознан или нет суммы — вернём null. */
    fun apply(reading: ReceiptReading, now: Long = System.currentTimeMillis()): Filled? {
        /**
         * The amount is used as is, with no unit conversion; recognized=true with amount 0, or any
         * reading with recognized=false, yields null.
         */
        val cents = reading.amount?.takeIf { reading.recognized && it > 0 } ?: return null
        return Filled(
            amountKopecks = cents,
            // Имя продавца — готовое название расхода.
            title = reading.merchant?.trim()?.takeIf(String::isNotEmpty),
            dayText = reading.spent_at?.let { humanDay(it, now) },
            hint = HINT,
        )
    }

    /** Дата чека YYYY-MM-DD → «сегодня»/«вчера»/«N месяца». */
    fun humanDay(date: String, now: Long): String {
        // Pieces that are not numbers are dropped, so a non-numeric day leaves two parts, and an
        // extra dash-separated piece gives four; either way the fallback text is returned.
        val parts = date.split("-").mapNotNull { it.toIntOrNull() }
        if (parts.size != 3) return "\u0434\u0430\u0442\u0443 \u043d\u0430 \u0447\u0435\u043a\u0435 \u043d\u0435 \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043b"
        val (y, m, d) = parts
        // Steps now back by whole days in the default Calendar time zone and compares year,
        // 1-based month and day; DAY_OF_YEAR arithmetic carries across year boundaries.
        fun sameDay(daysBack: Int): Boolean {
            val cal = Calendar.getInstance().apply {
                timeInMillis = now
                add(Calendar.DAY_OF_YEAR, -daysBack)
            }
            return cal.get(Calendar.YEAR) == y &&
                cal.get(Calendar.MONTH) + 1 == m &&
                cal.get(Calendar.DAY_OF_MONTH) == d
        }
        // Today is checked before yesterday; an out-of-range month gets an empty name, so month
        // 13, day 5 yields just "5" after trim.
        return when {
            sameDay(0) -> "\u0441\u0435\u0433\u043e\u0434\u043d\u044f"
            sameDay(1) -> "\u0432\u0447\u0435\u0440\u0430"
            else -> "$d ${MONTHS.getOrElse(m - 1) { "" }}".trim()
        }
    }

    /**
     * Twelve names, looked up by m - 1.
     */
    private val MONTHS = listOf(
        "\u044f\u043d\u0432\u0430\u0440\u044f", "\u0444\u0435\u0432\u0440\u0430\u043b\u044f", "\u043c\u0430\u0440\u0442\u0430", "\u0430\u043f\u0440\u0435\u043b\u044f", "\u043c\u0430\u044f", "\u0438\u044e\u043d\u044f",
        "\u0438\u044e\u043b\u044f", "\u0430\u0432\u0433\u0443\u0441\u0442\u0430", "\u0441\u0435\u043d\u0442\u044f\u0431\u0440\u044f", "\u043e\u043a\u0442\u044f\u0431\u0440\u044f", "\u043d\u043e\u044f\u0431\u0440\u044f", "\u0434\u0435\u043a\u0430\u0431\u0440\u044f",
    )
}
