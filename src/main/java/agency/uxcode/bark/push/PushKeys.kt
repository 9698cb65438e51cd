package agency.uxcode.bark.push

/**
 * Контракт полей FCM-пуша: тип, точки входа и каналы уведомлений.
 */
object PushKeys {
    /**
     * Incoming data maps are read by these keys, so they must match the sender's payload.
     */
    const val TYPE = "bark_type"
    const val TYPE_CHAT = "chat_message"
    /**
     * Only these two call types trigger onCall in PushArrivals.
     */
    const val TYPE_CALL_INCOMING = "call_incoming"
    const val TYPE_CALL_MISSED = "call_missed"
    const val TYPE_PUSH_TEST = "push_test"

    /** Тег уведомления пуш-пробы. */
    const val TAG_PUSH_TEST = "push-test"

    /** Поле с номером пуш-пробы. */
    const val PUSH_TEST = "bark.push_test"

    const val OPEN_CHAT = "bark.open_chat"
    const val OPEN_CALL = "bark.open_call"

    /** Канал обычных уведомлений. */
    const val CHANNEL_MAIN = "bark.main"

    /** Канал входящих звонков. */
    const val CHANNEL_CALLS = "bark.calls"

    /** Теги уведомлений: `chat-<id>`, `call-<id>`. */
    fun chatTag(chatId: String) = "chat-$chatId"
    fun callTag(callId: String) = "call-$callId"
}
