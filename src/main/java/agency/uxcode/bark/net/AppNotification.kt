/*
 * Describes one notification for kotlinx.serialization; only id and seq must be present, and other
 * fields default to empty strings or null when absent.
 */
package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

@Serializable
data class AppNotification(
    val id: String,
    val seq: Int,
    val type_code: String = "",
    val type_title: String = "",
    val title: String = "",
    val body: String? = null,
    val entity: String? = null,
    val entity_id: String? = null,
    val created_at: String? = null,
    /** null = непрочитано */
    val read_at: String? = null,
    val payload: NotificationPayload? = null,
)
