package agency.uxcode.bark.ui

/**
 * Константы маршрутов — в одном месте, чтобы вызывающий и принимающий не разъезжались
 * строками.
 */
internal object Routes {
    /**
     * Each value must stay distinct, or two screens would answer one route.
     */
    const val MONEY = "money"
    const val CONTACTS = "contacts"
    const val NEW_GROUP = "new-group"
    const val EMPLOYEE = "employee"
    const val PAYSLIP = "payslip"
    const val ASK = "ask"
    const val REQUESTS = "requests"
    const val OPERATION = "operation"
    const val CHAT = "chat"
    const val CHAT_ARCHIVE = "chat-archive"
    const val CHAT_MEMBERS = "chat-members"
    const val ASSISTANT = "assistant"
    /** Заметка о версии и перечень прошлых обновлений. */
    const val UPDATE_NOTES = "update-notes"
    /**
     * The history list from the note above gets its own route.
     */
    const val UPDATE_HISTORY = "update-history"
    /** Диалог одной объявы Avito. */
    const val AVITO_DIALOG = "avito-dialog"
    const val NOTIFICATIONS = "notifications"
    /** Проверка: живы ли push'и на этом аппарате. */
    const val NOTIFICATION_CHECK = "notification-check"
    /** Приём выдачи. */
    const val ACCEPTANCE = "acceptance"
    /** Передача наличности посменно. */
    const val HANDOVER = "handover"
    /** Каналы выплат. */
    const val PAYOUTS = "payouts"
    /** Лицо аккаунта и состояние аватарки. */
    const val PROFILE = "profile"

    /** Экран «Моё присутствие». */
    const val PRESENCE = "presence"
}
