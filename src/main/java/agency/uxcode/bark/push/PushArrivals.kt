package agency.uxcode.bark.push

import kotlin.collections.ArrayDeque

/**
 * Запоминает последние пуш-пробы, фактически дошедшие через FCM.
 *
 * Живёт в процессе и не сохраняется.
 */
class PushArrivals(
    /** Пришёл пуш о входящем или пропущенном звонке. */
    private val onCall: () -> Unit = {}
) {

    private val пробы = ArrayDeque<String>()

    fun received(data: Map<String, String>) {
        // Проба подтверждает доставку через FCM: запоминаем её номер.
        data[PushKeys.PUSH_TEST]?.takeIf { it.isNotBlank() }?.let(::запомнитьПробу)

        // The type is checked separately from the probe field, so one message can carry both.
        when (data[PushKeys.TYPE]) {
            PushKeys.TYPE_CALL_INCOMING, PushKeys.TYPE_CALL_MISSED -> onCall()
        }
    }

    @Synchronized
    fun probeArrived(testId: String): Boolean = testId in пробы

    @Synchronized
    private fun запомнитьПробу(номер: String) {
        // A redelivered probe is ignored, so it cannot push older ids out early.
        if (номер in пробы) return
        пробы.addLast(номер)
        // At most 8 ids are kept; the ninth distinct probe evicts the oldest.
        while (пробы.size > ПОТОЛОК) {
            пробы.removeFirst()
        }
    }

    private companion object {
        // «Недавние пробы», а не бесконечный журнал.
        const val ПОТОЛОК = 8
    }
}
