package agency.uxcode.bark.chat

import agency.uxcode.bark.net.ApiClient
import kotlinx.serialization.builtins.ListSerializer

/** Сервис мессенджера: разговоры и переписка. */
object ChatsService {
    /**
     * Default page size for messages(). The limit parameter is always sent, so the server never
     * falls back to a size of its own.
     */
    const val СТРАНИЦА = 50   // пачка сообщений за раз по умолчанию

    /** Мои разговоры. */
    suspend fun chats(): List<ChatOut> =
        ApiClient.get("/chats", ListSerializer(ChatOut.serializer()))

    /** Контакты — для имён и для выбора собеседников нового чата. */
    suspend fun contacts(): List<ChatContactOut> =
        ApiClient.get("/chats/contacts", ListSerializer(ChatContactOut.serializer()))

    /** Создать разговор. */
    suspend fun createChat(body: ChatIn): ChatOut =
        ApiClient.post("/chats", ChatOut.serializer(), ApiClient.json.encodeToString(ChatIn.serializer(), body))

    /**
     * История сообщений. [afterSeq] — только новее;
     * [beforeSeq] — только старее;
     * [query] — поиск; без старт-параметров — самый свежий кусок.
     */
    suspend fun messages(
        chatId: String,
        afterSeq: Long? = null,
        beforeSeq: Long? = null,
        query: String? = null,
        limit: Int = СТРАНИЦА,
    ): List<MessageOut> {
        // Only the cursors actually given are sent. afterSeq, beforeSeq and query can be combined
        // in one request. With neither cursor set, the server picks the newest chunk.
        val params = buildMap {
            afterSeq?.let { put("after_seq", it.toString()) }
            beforeSeq?.let { put("before_seq", it.toString()) }
            // Пустой query не передаём.
            query?.takeIf { it.isNotBlank() }?.let { put("query", it) }
            // Always present. For example, afterSeq = 120 with the default yields after_seq=120
            // and limit=50.
            put("limit", limit.toString())
        }
        return ApiClient.get("/chats/$chatId/messages", ListSerializer(MessageOut.serializer()), params)
    }

    /** Отправить — с idempotency-key. */
    suspend fun send(chatId: String, body: MessageIn, idempotencyKey: String?): MessageOut =
        ApiClient.post(
            "/chats/$chatId/messages",
            MessageOut.serializer(),
            ApiClient.json.encodeToString(MessageIn.serializer(), body),
            idempotencyKey = idempotencyKey,
        )

    /** Прочитал по [uptoSeq] — сдвигает мой read-watermark. */
    suspend fun markRead(chatId: String, uptoSeq: Long): ReadOut =
        ApiClient.post(
            "/chats/$chatId/read",
            ReadOut.serializer(),
            ApiClient.json.encodeToString(ReadIn.serializer(), ReadIn(uptoSeq.toInt())),
        )

    /** Замьютить/включить звук разговора. */
    suspend fun setMuted(chatId: String, muted: Boolean): MuteOut =
        ApiClient.post(
            "/chats/$chatId/mute",
            MuteOut.serializer(),
            ApiClient.json.encodeToString(MuteIn.serializer(), MuteIn(muted)),
        )

    /** Поставить/снять реакцию (toggle); в ответ — реакции сообщения. */
    suspend fun toggleReaction(chatId: String, messageId: String, emoji: String): List<ReactionOut> =
        ApiClient.post(
            "/chats/$chatId/messages/$messageId/reactions",
            ListSerializer(ReactionOut.serializer()),
            ApiClient.json.encodeToString(ReactionIn.serializer(), ReactionIn(emoji)),
        )

    /**
     * Закрепить/открепить сообщение. Ответ без тела: POST закрепляет,
     * DELETE открепляет.
     */
    suspend fun setPinned(chatId: String, messageId: String, pinned: Boolean) {
        // Pin and unpin share one path, and only the HTTP method tells them apart.
        val path = "/chats/$chatId/messages/$messageId/pin"
        // Neither call reads a response body, so nothing is returned to the caller.
        if (pinned) ApiClient.postNoContent(path) else ApiClient.deleteNoContent(path)
    }

    /** Исправить реплику; в ответ — исправленное сообщение. */
    suspend fun editMessage(chatId: String, messageId: String, body: String): MessageOut =
        ApiClient.patch(
            "/chats/$chatId/messages/$messageId",
            MessageOut.serializer(),
            ApiClient.json.encodeToString(MessageEditIn.serializer(), MessageEditIn(body)),
        )

    /** Удалить реплику. */
    suspend fun deleteMessage(chatId: String, messageId: String) {
        ApiClient.deleteNoContent("/chats/$chatId/messages/$messageId")
    }

    // ---- Участники разговора ----

    /** Состав разговора — всегда с сервера. */
    suspend fun members(chatId: String): List<ChatMemberOut> =
        ApiClient.get("/chats/$chatId/members", ListSerializer(ChatMemberOut.serializer()))

    /** Добавить участников. */
    suspend fun addMembers(chatId: String, userIds: List<String>): List<ChatMemberOut> =
        ApiClient.post(
            "/chats/$chatId/members",
            ListSerializer(ChatMemberOut.serializer()),
            ApiClient.json.encodeToString(ChatMembersIn.serializer(), ChatMembersIn(userIds)),
        )

    /** Убрать участника из разговора. */
    suspend fun removeMember(chatId: String, userId: String) {
        // Removes one user per call, while addMembers takes a whole list and returns the resulting
        // members.
        ApiClient.deleteNoContent("/chats/$chatId/members/$userId")
    }
}
