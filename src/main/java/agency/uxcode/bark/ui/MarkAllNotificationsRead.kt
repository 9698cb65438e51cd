package agency.uxcode.bark.ui

import agency.uxcode.bark.app.NotificationsHub

/** Отметить все уведомления прочитанными. */
suspend fun markAllNotificationsRead(hub: NotificationsHub) {
    // This is one call to the hub, with no per-notification marking here.
    hub.markAllRead()
}
