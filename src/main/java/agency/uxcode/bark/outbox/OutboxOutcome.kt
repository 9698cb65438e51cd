package agency.uxcode.bark.outbox

import agency.uxcode.bark.net.BarkError

/** Результат шага доставки элемента исходящей очереди. */
sealed interface OutboxOutcome {
    /** Доставка продвинулась; [progress] — её текущее состояние. */
    data class Progress(val progress: String) : OutboxOutcome

    /** Элемент доставлен. */
    data object Done : OutboxOutcome

    /** Сервер отверг запрос с ошибкой [error]. */
    data class Refused(val error: BarkError) : OutboxOutcome
}
