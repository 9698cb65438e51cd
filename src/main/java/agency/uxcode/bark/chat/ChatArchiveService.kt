package agency.uxcode.bark.chat

import agency.uxcode.bark.net.ApiClient

object ChatArchiveService {
    /** Default page size. */
    const val СТРАНИЦА = 50

    /**
     * Searches the archive with an optional text [query] and/or a
     * [chat] filter; blank values are left out of the request.
     */
    suspend fun search(
        query: String? = null,
        chat: String? = null,
        limit: Int = СТРАНИЦА,
        offset: Int = 0,
    ): ArchiveSearchOut {
        val params = buildMap {
            // Null, empty and whitespace-only values are all dropped, so no empty filter is sent.
            if (!query.isNullOrBlank()) put("query", query)
            if (!chat.isNullOrBlank()) put("chat", chat)
            // Paging is always sent, even at defaults; e.g. page three of 50 is offset 100.
            put("limit", limit.toString())
            put("offset", offset.toString())
        }
        return ApiClient.get(
            "/chat-archive",
            ArchiveSearchOut.serializer(),
            params,
        )
    }

    suspend fun chats(): List<ArchiveChatOut> =
        ApiClient.get("/chat-archive/chats", ArchiveChatsOut.serializer()).items
}
