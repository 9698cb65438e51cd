package agency.uxcode.bark.app

import agency.uxcode.bark.diag.DiagLog
import agency.uxcode.bark.net.AppNotification
import agency.uxcode.bark.net.BarkGateway
import agency.uxcode.bark.net.GatewaySignal
import agency.uxcode.bark.net.NotificationsService
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Лента уведомлений: держит связь со шлюзом и догоняет ленту, когда шлюз
 * сообщает новую «воду» уведомлений (кадры hello и notifications).
 */
class NotificationsHub(
    private val scope: CoroutineScope,
    private val gateway: BarkGateway,
) {
    /** Лента, новые сверху. */
    var items by mutableStateOf<List<AppNotification>>(emptyList())
        private set

    /** Сколько непрочитанных, по слову сервера. */
    var unread by mutableStateOf(0)
        private set

    /** Связь со шлюзом поднята. */
    val isLive: Boolean get() = gateway.isConnected

    private var onArrived: ((AppNotification) -> Unit)? = null

    /** Последний номер уведомления, который уже в ленте. */
    private var seen = 0

    /** Первая загрузка ленты прошла. */
    private var загружена = false

    private var watching: Job? = null

    /** Один догон зараз. */
    private val замок = Mutex()

    /** Что делать с каждым новым уведомлением, пришедшим после первой загрузки. */
    fun setOnArrived(action: (AppNotification) -> Unit) {
        onArrived = action
    }

    /** Запустить слушание шлюза, а если оно уже идёт — перезвонить шлюзу сейчас. */
    fun wakeUp() {
        if (watching != null) {
            gateway.wakeUp()
            return
        }
        watching = scope.launch {
            gateway.signals.collect { signal -> handle(signal) }
        }
        gateway.connect()
    }

    /** Выход: рвём связь и забываем ленту. */
    fun stop() {
        gateway.disconnect()
        watching?.cancel()
        watching = null
        seen = 0
        загружена = false
        items = emptyList()
        unread = 0
    }

    /** Доступ отозван: шлюзу больше незачем звонить, лента чужой уже не покажется. */
    fun noteAccessLost() = stop()

    /** Пометить прочитанной всю ленту. */
    suspend fun markAllRead() {
        val итог = NotificationsService.markAllRead()
        unread = итог.unread
        items = items.map { if (it.read_at == null) it.copy(read_at = Instant.now().toString()) else it }
    }

    internal suspend fun handle(signal: GatewaySignal) {
        when (signal) {
            is GatewaySignal.Hello -> догнать(signal.highWater)
            is GatewaySignal.Notifications -> догнать(signal.highWater)
            is GatewaySignal.Revoked -> stop()
            else -> Unit
        }
    }

    /** Дотянуть ленту до номера [вода]: первая загрузка — последняя страница, дальше — всё новее [seen]. */
    private suspend fun догнать(вода: Int) = замок.withLock {
        if (загружена && вода <= seen) return@withLock
        val первая = !загружена
        val лента = runCatching { NotificationsService.feed(sinceSeq = seen.takeIf { !первая }) }
            .onFailure { DiagLog.write("[Уведомления] лента не обновлена: ${DiagLog.причина(it)}") }
            .getOrNull() ?: return@withLock
        val новые = лента.items.filter { n -> items.none { it.id == n.id } }
        items = (новые + items).sortedByDescending { it.seq }
        unread = лента.unread
        seen = maxOf(seen, лента.high_water, вода, лента.items.maxOfOrNull { it.seq } ?: 0)
        загружена = true
        // О старых, загруженных при первой загрузке, не сообщаем.
        if (!первая) новые.sortedBy { it.seq }.forEach { onArrived?.invoke(it) }
    }
}
