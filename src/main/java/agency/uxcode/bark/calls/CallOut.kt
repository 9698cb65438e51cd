package agency.uxcode.bark.calls

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys, so renaming one changes the expected payload.
 */
@Serializable
data class CallOut(
    val id: String,
    val chat_id: String,
    val kind: String,
    val status: String,
    val room: String? = null,
    val token: String? = null,
    val url: String? = null,
    val from_user_id: String? = null,
    val from_name: String? = null,
    val chat_title: String? = null,
    val peer_name: String? = null,
    val participants: Int? = null,
) {
    /** Display title: peer name if set, otherwise caller name (incoming) or chat title. */
    fun titleFor(outgoing: Boolean): String {
        peer_name?.takeIf { it.isNotBlank() }?.let { return it }
        // A blank from_name is not replaced by chat_title; it drops straight to the fixed default.
        return (if (outgoing) chat_title else (from_name ?: chat_title))
            ?.takeIf { it.isNotBlank() } ?: "Звонок"
    }

    /** Call credentials, or `null` unless room, token and url are all non-blank. */
    val pass: CallPass?
        get() {
            // Blank strings count as missing, so any blank field yields null.
            val r = room?.takeIf { it.isNotBlank() }
            val t = token?.takeIf { it.isNotBlank() }
            val u = url?.takeIf { it.isNotBlank() }
            return if (r != null && t != null && u != null) CallPass(r, t, u) else null
        }
}
