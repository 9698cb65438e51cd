package agency.uxcode.bark.net

/**
 * A push signal decoded from the gateway stream.
 */
sealed interface GatewaySignal {
    /** A notifications frame carrying the notification high-water. */
    data class Notifications(val highWater: Int) : GatewaySignal

    /** Opening frame — the notification high-water. */
    data class Hello(val highWater: Int) : GatewaySignal

    /**
     * Someone is typing in [chatId] (lowercased).
     */
    data class Typing(val chatId: String, val who: String) : GatewaySignal

    /**
     * The gateway-side token was revoked.
     */
    data object Revoked : GatewaySignal

    /**
     * A "chats changed" frame — the read watermarks of one or more
     * chats.
     *
     * Wire shape:
     * `{"type":"chats","chats":[{"chat_id":…,"seq":…}, …]}`.
     */
    data class Chats(val waters: List<ChatWater>) : GatewaySignal
}
