package agency.uxcode.bark.app

/**
 * Узел регистрации и статуса push: регистратор, доступ к уведомлениям и
 * фабрика проверок.
 */
class PushKit(
    val registrar: PushRegistrar,
    val access: NotificationAccess,
    val newCheck: () -> NotificationCheck,
)
