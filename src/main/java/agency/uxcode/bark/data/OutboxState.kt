package agency.uxcode.bark.data

/**
 * Значения [OutboxRow.state].
 */
object OutboxState {
    /**
     * Stored as an Int in OutboxRow.state; zero is also the default there.
     */
    const val QUEUED = 0       // ждёт отправки
    const val SENDING = 1      // запрос в полёте
    const val FAILED = 2       // отправка не удалась
    const val DONE = 3         // обработка доехала до конца
}
