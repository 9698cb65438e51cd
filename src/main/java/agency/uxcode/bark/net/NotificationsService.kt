package agency.uxcode.bark.net

/**
 * Notifications service — feed pull + mark-read mutations.
 */
object NotificationsService {

    /** GET /notifications — paginated feed. */
    suspend fun feed(limit: Int = 50, sinceSeq: Int? = null, onlyUnread: Boolean = false): NotificationFeed {
        // limit is always sent; since_seq and only_unread are added only when set, so a default
        // call sends just limit=50.
        val params = buildMap {
            put("limit", limit.toString())
            sinceSeq?.let { put("since_seq", it.toString()) }
            if (onlyUnread) put("only_unread", "true")
        }
        return ApiClient.get("/notifications", NotificationFeed.serializer(), params)
    }

    /** POST /notifications/read — mark a batch as read. */
    suspend fun markRead(ids: List<String>): MarkReadResult {
        // An empty id list is still posted as a body with an empty array.
        val body = ApiClient.json.encodeToString(MarkReadBody.serializer(), MarkReadBody(ids))
        return ApiClient.post(
            "/notifications/read",
            MarkReadResult.serializer(),
            body,
        )
    }

    /** POST /notifications/read-all — mark the full feed as read. */
    suspend fun markAllRead(): MarkReadResult {
        // Sent with no request body.
        return ApiClient.post(
            "/notifications/read-all",
            MarkReadResult.serializer(),
        )
    }
}
