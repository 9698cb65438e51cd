package agency.uxcode.bark.chat

import agency.uxcode.bark.net.ApiClient

/**
 * take(5) keeps the first five history entries in list order; shorter lists are sent whole, and an
 * empty one sends none.
 */
object AssistantService {
    /**
     * Asks the assistant a question, sending at most the first five
     * entries of [history] along with it.
     */
    suspend fun ask(question: String, history: List<String> = emptyList()): AssistantAnswer =
        ApiClient.post(
            "/assistant/ask",
            AssistantAnswer.serializer(),
            ApiClient.json.encodeToString(
                AssistantAskIn.serializer(),
                AssistantAskIn(question = question, history = history.take(5)),
            ),
        )

    /** Fetches the catalog of assistant queries. */
    suspend fun queries(): List<AssistantQuery> =
        ApiClient.get("/assistant/queries", AssistantQueries.serializer()).items
}
