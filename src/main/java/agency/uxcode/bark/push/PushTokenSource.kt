/*
 * Abstracts fetching the device's FCM token as a PushToken result, so callers need not depend on
 * Firebase directly.
 */
package agency.uxcode.bark.push

/**
 * Источник FCM-адреса.
 */
interface PushTokenSource {
    suspend fun token(): PushToken
}
