package agency.uxcode.bark.app

import agency.uxcode.bark.chat.AssistantService
import agency.uxcode.bark.chat.ChatIn
import agency.uxcode.bark.chat.ChatsService
import agency.uxcode.bark.data.ChatRow
import agency.uxcode.bark.net.BarkError
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

/** Список чатов: кеш + refresh с offline-fallback. */
class ChatsModel(private val deps: BarkDeps) {
    var chats by mutableStateOf(listOf<ChatRow>())
        private set
    var isLoading by mutableStateOf(true)
        private set
    var problem: String? by mutableStateOf(null)
        private set

    /** Кеш-первый старт: показать сохранённые чаты мгновенно. */
    suspend fun load() {
        // Without an owner nothing loads and isLoading stays true.
        val uid = deps.ownerId() ?: return
        chats = deps.chats.дао.chatsFlow(uid).first()
        // Loading stays on only when the cache is empty; refresh clears it either way.
        isLoading = chats.isEmpty()
        refresh()
    }

    /**
     * Живая подписка на чаты из кеша.
     * Early-return если ownerId ещё null.
     */
    suspend fun watch() {
        val uid = ownerId ?: return
        deps.chats.дао.chatsFlow(uid).collectLatest { list ->
            chats = list
            // An empty emission leaves loading as is, so a blank cache still shows loading until
            // refresh finishes.
            if (list.isNotEmpty()) isLoading = false
        }
    }

    private val ownerId: String? get() = deps.ownerId()

    /** Тянет с сервера; погасшая сеть не затирает показанное. */
    suspend fun refresh() {
        val uid = deps.ownerId() ?: return
        try {
            deps.chats.refresh()
            problem = null
        } catch (e: BarkError) {
            // With chats already on screen the error is dropped, so a failed refresh keeps the
            // list without a banner; the message shows only when there is nothing to show.
            problem = if (chats.isEmpty()) e.humanText else null
        } finally {
            // Runs on success and on failure, so the list always ends up as the cached rows and
            // loading always stops.
            chats = deps.chats.дао.chatsFlow(uid).first()
            isLoading = false
        }
    }

    val unread: Int get() = chats.непрочитаноВсегоПоСтрокам()

    var assistantHint: String? by mutableStateOf(null)
        private set

    /**
     * Подсказка под заголовком: последний ответ Помощника из его кеша либо первая
     * подсказка из списка запросов Помощника.
     */
    suspend fun loadAssistantHint() {
        val model = AssistantModel(deps.dao).also { it.load() }
        // A cached answer wins, and the network query is skipped.
        model.lastAnswer()?.let {
            assistantHint = it
            return
        }
        // Any failure or no hint in any query leaves the hint null.
        assistantHint = runCatching { AssistantService.queries() }
            .getOrNull()
            ?.firstNotNullOfOrNull { it.подсказка }
            ?.let { "Спросите словами: $it" }
    }

    /** Открыть чат с Помощником (а его ещё может не быть в списке — создать). */
    suspend fun openAssistantChat(): String? = openBotChat("Помощник") { it.isAssistant }

    /** Открыть/создать чат с ботом Авито (как openAssistantChat). */
    suspend fun openAvitoChat(): String? = openBotChat("Авито") { it.botCode == "avito" }

    /** Открыть чат с лидами с сайта (`site_leads`). Если чата нет и после
     *  refresh → null, чат не создаётся. */
    suspend fun openSiteLeadsChat(): String? {
        chats.firstOrNull { it.botCode == "site_leads" }?.chatId?.let { return it }
        refresh()
        return chats.firstOrNull { it.botCode == "site_leads" }?.chatId
    }

    /** Найти чат бота в списке, иначе создать direct-чат с контактом-ботом по имени. */
    private suspend fun openBotChat(name: String, found: (ChatRow) -> Boolean): String? {
        // Any failed lookup or creation gives null instead of throwing.
        chats.firstOrNull(found)?.let { return it.chatId }
        val contact = runCatching { ChatsService.contacts() }.getOrNull()
            ?.firstOrNull { it.is_bot && it.display_name == name } ?: return null
        val peer = contact.user_id
        val created = runCatching {
            ChatsService.createChat(ChatIn("direct", null, listOf(peer)))
        }.getOrNull() ?: return null
        refresh()
        // The new id is returned even if the refreshed list doesn't contain it yet.
        return created.id
    }

    /** chat_id, чьё последнее сообщение ещё отправляется (для «Отправляется…»). Тек. юзер. */
    var pending by mutableStateOf(setOf<String>())
        private set

    /** chat_id, чьё последнее сообщение не ушло (для «Не отправлено» в списке).
     *  Реактивно: обновляется из кеша. */
    var failed by mutableStateOf(setOf<String>())
        private set

    suspend fun watchPending() {
        val uid = ownerId ?: return
        deps.chats.дао.pendingChatsFlow(uid).collectLatest { pending = it.toSet() }
    }

    suspend fun watchFailed() {
        val uid = ownerId ?: return
        deps.chats.дао.failedChatsFlow(uid).collectLatest { failed = it.toSet() }
    }
}
