package agency.uxcode.bark.ui

import agency.uxcode.bark.app.NotificationCheck

/** действия проверки уведомлений: состояние, повторная проверка, исправление. */
class CheckActions(
    val state: NotificationCheck.State,
    val check: () -> Unit,
    val fix: (NotificationCheck.Fix) -> Unit,
)
