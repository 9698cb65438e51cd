package agency.uxcode.bark.calls

import agency.uxcode.bark.calls.CallCenter.Stage

/**
 * Привлечение внимания к входящему звонку с учётом ВИДИМОСТИ приложения.
 *
 * Пока приложение на переднем плане, входящий звонит мелодией; в фоне звук снимается,
 * а входящий отдаётся в [onIncomingShown]. Когда входящий закончился или сменился,
 * его id отдаётся в [onIncomingEnded].
 */
class CallAttention(
    private val sounds: CallSounds,
    private val appVisible: () -> Boolean,
) {
    var onIncomingShown: ((CallOut) -> Unit)? = null
    var onIncomingEnded: ((String) -> Unit)? = null

    fun moved(
        было: Stage,
        стало: Stage,
    ) {
        val прежнийId = (было as? Stage.Incoming)?.звонок?.id
        // Прежний входящий закончился или сменился другим — сообщаем об этом.
        val новый = (стало as? Stage.Incoming)?.звонок
        // The old call is reported as ended before the new one is shown. The same id in both
        // stages fires neither callback.
        if (прежнийId != null && прежнийId != новый?.id) onIncomingEnded?.invoke(прежнийId)
        if (новый != null && новый.id != прежнийId && !appVisible()) onIncomingShown?.invoke(новый)
        sound(стало)
    }

    /** Сменилась видимость приложения (пользователь свернул/вернул его). */
    fun visibilityChanged(этап: Stage) {
        sound(этап)
        (этап as? Stage.Incoming)?.звонок?.takeIf { !appVisible() }?.let { onIncomingShown?.invoke(it) }
    }

    private fun sound(этап: Stage) {
        when (этап) {
            is Stage.Outgoing -> sounds.ringback()
            is Stage.Incoming -> if (appVisible()) sounds.ringtone() else sounds.silence()
            else -> sounds.silence()
        }
    }
}
