package agency.uxcode.bark.push

import agency.uxcode.bark.BarkApp

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Приём пушей и обновление FCM-адреса — только делегирование.
 */
class BarkMessagingService : FirebaseMessagingService() {

    /**
     * When the application context is not BarkApp, the new token or incoming message is dropped
     * without any effect.
     */
    override fun onNewToken(token: String) {
        (applicationContext as? BarkApp)?.push?.tokenChanged(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Данные пуша разбирает PushArrivals: пуш-пробы и сигналы звонков.
        (applicationContext as? BarkApp)?.pushArrivals?.received(message.data)
    }
}
