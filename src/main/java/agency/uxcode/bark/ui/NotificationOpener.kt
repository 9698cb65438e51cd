package agency.uxcode.bark.ui

import agency.uxcode.bark.calls.CallCenter

/**
 * Обработчик открытия из уведомления: передаёт его в [CallCenter.openFromNotification].
 */
fun notificationOpener(center: CallCenter): suspend (String) -> String? = center::openFromNotification
