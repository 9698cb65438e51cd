@file:JvmName("PayoutsServiceKt")

package agency.uxcode.bark.money

/** Куда переводить — как человеку на экране. Реквизитов нет → сообщение об этом. */
fun кудаПереводить(человек: PendingPayout): String {
    val m = человек.method ?: return "Заявления о реквизитах нет"
    val tail = if (человек.last4 == null) "" else "…${человек.last4}"
    val where = человек.bank_name?.let { ", $it" } ?: ""
    // Every method other than "sbp" is shown as a card; a missing last4 or bank_name drops that
    // part.
    return if (m == "sbp") "По телефону $tail$where" else "На карту $tail$where"
}

fun естьРеквизиты(человек: PendingPayout): Boolean = человек.method != null
