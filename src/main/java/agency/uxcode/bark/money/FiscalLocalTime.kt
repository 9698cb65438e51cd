package agency.uxcode.bark.money

/**
 * Время кассира с фискального QR-кода — местное время кассы, без часового пояса.
 * [raw] — значение `t` из кода, как оно было.
 */
data class FiscalLocalTime(
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: Int,
    val minute: Int,
    val second: Int,
    val raw: String,
) {
    /** «05.03.2024 14:07» — для показа. */
    val text: String
        get() = "%02d.%02d.%04d %02d:%02d".format(day, month, year, hour, minute)

    /** «2024-03-05T14:07:00» — местное ISO-8601 без смещения. */
    val iso: String
        get() = "%sT%02d:%02d:%02d".format(isoDay, hour, minute, second)

    /** «2024-03-05» — день чека. */
    val isoDay: String
        get() = "%04d-%02d-%02d".format(year, month, day)
}
