package agency.uxcode.bark.push

/** Результат запроса FCM-адреса. Нет Google-сервисов — отдельно, не ошибка. */
sealed interface PushToken {
    /**
     * FirebaseTokenSource builds Ready only with a non-blank value.
     */
    data class Ready(val value: String) : PushToken
    /** FirebaseApp не инициализирован. */
    data object NotConfigured : PushToken
    /** Нет Google-сервисов на устройстве. */
    data object NoGoogleServices : PushToken
    /**
     * reason is an exception class name or a fixed empty-answer text.
     */
    data class Failed(val reason: String) : PushToken
}
