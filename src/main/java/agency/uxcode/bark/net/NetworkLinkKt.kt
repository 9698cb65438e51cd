@file:JvmName("NetworkLinkKt")

package agency.uxcode.bark.net

/**
 * Итоговая причина недоступности с учётом вида связи.
 *
 * [queueSays] — вердикт очереди отправки. Там, где вид связи что-то знает, решает он;
 * `null` — вид связи вердикт очереди не подтверждает.
 *
 * При [UNKNOWN][NetworkLink.UNKNOWN] вид связи ничего не знает — возвращается вердикт очереди.
 */
fun NetworkLink.reason(queueSays: BarkError.Unreachable?): BarkError.Unreachable? = when (this) {
    // Before the first link snapshot, the queue's verdict passes through unchanged, including
    // null.
    NetworkLink.UNKNOWN -> queueSays

    // Мобильная сеть: верим только блокировке мобильной связи.
    NetworkLink.CELLULAR, NetworkLink.CELLULAR_UNVALIDATED ->
        if (queueSays == BarkError.Unreachable.MOBILE_BLOCKED) queueSays else null

    // Wi-Fi: верим только молчанию сервера.
    NetworkLink.WIFI -> if (queueSays == BarkError.Unreachable.SERVER_SILENT) queueSays else null

    // With no network or unvalidated Wi-Fi the result is always OFFLINE, whatever the queue
    // reported, even null.
    NetworkLink.NONE, NetworkLink.WIFI_NO_INTERNET -> BarkError.Unreachable.OFFLINE
}
