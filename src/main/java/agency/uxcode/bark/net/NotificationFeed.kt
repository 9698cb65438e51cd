/*
 * Serializable notification list with unread and high_water counts; missing fields default to
 * empty or zero.
 */
package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

@Serializable
data class NotificationFeed(
    val items: List<AppNotification> = emptyList(),
    val unread: Int = 0,
    val high_water: Int = 0,
)
