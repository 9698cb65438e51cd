package agency.uxcode.bark.ui

import agency.uxcode.bark.app.NotificationAccess
import agency.uxcode.bark.calls.CallCenter

/**
 * Перечитать доступ к уведомлениям с учётом того, показывает ли звонок свой экран.
 */
suspend fun refreshNotificationAccess(access: NotificationAccess?, center: CallCenter) {
    if (access == null) return
    // The stage is read once, so a later stage change needs another refresh.
    access.refresh(center.stage.showsScreen)
}
