package agency.uxcode.bark.app

import agency.uxcode.bark.chat.ChatOut
import agency.uxcode.bark.chat.ChatPreview
import agency.uxcode.bark.chat.ChatReactions
import agency.uxcode.bark.chat.ChatsService
import agency.uxcode.bark.chat.MessageOut
import agency.uxcode.bark.data.ChatDao
import agency.uxcode.bark.data.ChatRow
import agency.uxcode.bark.data.MessageLocalState
import agency.uxcode.bark.data.MessageRow
import agency.uxcode.bark.data.MetaRow
import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.diag.DiagLog
import agency.uxcode.bark.money.DeviceMoment
import agency.uxcode.bark.net.BarkGateway
import agency.uxcode.bark.net.GatewaySignal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Сколько держится индикатор «печатает», мс.
private const val TYPING_TIMEOUT_MS = 6_000L

/**
 * Слой синхронизации чатов: слушает сигналы шлюза, обновляет список чатов
 * и догоняет ленты чатов до их воды.
 *
 * @param ownerId Кого считать нами; null — сессии нет, синхронизировать нечего.
 */
class ChatHub(
    private val scope: CoroutineScope,
    private val gateway: BarkGateway,
    private val dao: ChatDao,
    private val memory: MoneyDao,
    private val ownerId: () -> String?,
) {
    var onIncoming: ((chatId: String, title: String, body: String) -> Unit)? = null

    /** Пропустить следующий сигнал о свежих сообщениях. */
    var dropNextIncoming = false

    /** Последний сигнал «печатает» по чату: кто и когда. */
    private val печатают = mutableMapOf<String /* chatId */, Pair<String /* who */, Long /* seenAt */>>()
    var now: () -> Long = { System.currentTimeMillis() }

    /** Подсказки операций из входящих сообщений по localId сообщения. */
    private val подсказкиОпераций = mutableMapOf<String, String>()

    // Всего непрочитанных по всем чатам.
    var unread by mutableStateOf(0)
        private set

    val дао: ChatDao get() = dao

    private var watching: Job? = null

    /** Верхняя планка воды на чат (последний известный номер сообщения). */
    private val water = mutableMapOf<String, Long>()

    /** Один освежатель зараз. */
    private val замок = Mutex()

    fun start() {
        if (watching != null) return
        watching = scope.launch {
            gateway.signals.collect { signal -> handle(signal) }
        }
        scope.launch { refresh() }
    }

    fun stop() {
        watching?.cancel()
        watching = null
        water.clear()
        unread = 0
    }

    fun wakeUp() {
        scope.launch { refresh() }
    }

    suspend fun вода(chatId: String): Long =
        maxOf(
            water[chatId] ?: 0L,
            dao.maxSeq(chatId) ?: 0L,
            memory.meta(ключВоды(chatId))?.toLongOrNull() ?: 0L,
        )

    private suspend fun поднятьВоду(chatId: String, seq: Long) {
        val старый = water[chatId] ?: 0L
        if (seq <= старый) return
        water[chatId] = seq
        // Вода пишется и в память, и в строку чата.
        memory.putMeta(MetaRow(ключВоды(chatId), seq.toString()))
        dao.raiseHighWater(chatId, seq)
    }

    internal suspend fun handle(signal: GatewaySignal) {
        when (signal) {
            is GatewaySignal.Hello -> refresh() // первое соединение: обновить всё.
            is GatewaySignal.Chats -> {
                if (dropNextIncoming) {
                    dropNextIncoming = false
                    return
                }
                signal.waters.forEach { догнать(it.chatId, it.seq) }
            }
            is GatewaySignal.Typing -> печатают[signal.chatId.lowercase()] = signal.who to now()
            is GatewaySignal.Notifications -> {}
            is GatewaySignal.Revoked -> stop()
        }
    }

    /**
     * Обновить список чатов, затем догнать каждый чат до его последнего номера.
     */
    suspend fun refresh() {
        val owner = ownerId() ?: return
        val чатыPre = runCatching { ChatsService.chats() }
            .onFailure { DiagLog.write("[Переписка] список чатов не обновлён: ${DiagLog.причина(it)}") }
            .getOrNull() ?: return
        замок.withLock {
            dao.upsertChats(чатыPre.map { it.строка(owner) })
            val живьё = чатыPre.map { it.id }
            if (живьё.isEmpty()) {
                dao.forgetAllMessages(owner)
                dao.forgetAllChats(owner)
            } else {
                dao.forgetMessagesExcept(owner, живьё)
                dao.forgetChatsExcept(owner, живьё)
            }
            unread = непрочитаноВсегоПоОтвету(чатыPre)
        }
        чатыPre.forEach { ч -> догнать(ч.id, ч.last_seq.toLong()) }
    }

    /** Кто печатает в чате, если сигнал пришёл меньше 6 секунд назад. */
    fun ктоПечатает(chatId: String, сейчас: Long = now()): String? {
        val (кто, когда) = печатают[chatId.lowercase()] ?: return null
        return кто.takeIf { сейчас - когда < TYPING_TIMEOUT_MS }
    }

    /** Исходящий индикатор набора. */
    fun печатаю(chatId: String) {
        gateway.noteTyping(chatId)
    }

    private suspend fun ChatOut.строка(хозяин: String): ChatRow {
        val был = dao.chat(id)

        return ChatRow(
            chatId = id,
            ownerId = хозяин,
            kind = kind,
            title = title,
            siteId = site_id,
            siteName = site_name,
            lastSeq = last_seq.toLong(),
            lastMessageAt = DeviceMoment.millis(last_message_at),
            lastPreview = last_preview,
            lastReadSeq = last_read_seq.toLong(),
            unread = unread,
            muted = muted,
            peerName = peer_name ?: был?.peerName,
            peerAvatarFileId = peer_avatar_file_id ?: был?.peerAvatarFileId,
            peerUserId = peer_user_id ?: был?.peerUserId,
            isAssistant = is_assistant,
            // Если сервер не прислал bot_code, остаётся сохранённый.
            botCode = bot_code ?: был?.botCode,
            pinnedMessageId = pinned_message_id,
            pinnedPreview = pinned_preview,
            oldestLoadedSeq = был?.oldestLoadedSeq,
            historyComplete = был?.historyComplete ?: false,
            highWaterSeq = maxOf(был?.highWaterSeq ?: 0L, water[id] ?: 0L),
            deviceTs = System.currentTimeMillis(),
        )
    }

    /**
     * Дотянуть ленту чата до номера [доНомера] страницами по 50. Возвращает число полученных сообщений.
     */
    suspend fun догнать(chatId: String, доНомера: Long): Int {
        val owner = ownerId() ?: return 0
        var с = вода(chatId)
        // A chat opened empty has its whole (empty) history and is caught up from zero.
        if (с == 0L && dao.chat(chatId)?.historyComplete != true) return 0
        if (доНомера <= с) return 0
        var всего = 0
        var свежее: MessageOut? = null
        while (true) {
            val лента = runCatching { ChatsService.messages(chatId, afterSeq = с, limit = ChatsService.СТРАНИЦА) }
                .onFailure { DiagLog.write("[Переписка] догон не дошёл: чат ${DiagLog.short(chatId)} · ${DiagLog.причина(it)}") }
                .getOrNull()
                .orEmpty()
            if (лента.isEmpty()) break
            слить(лента, owner)
            // Для уведомления берём только чужие сообщения — своё эхо не в счёт.
            свежее = лента.filter { !it.author_user_id.equals(owner, ignoreCase = true) }
                .maxByOrNull { it.seq }
                ?.takeIf { (свежее?.seq ?: -1) < it.seq } ?: свежее
            всего += лента.size
            с = лента.maxOf { it.seq.toLong() }
            поднятьВоду(chatId, с)
            if (лента.size < ChatsService.СТРАНИЦА) break
        }
        if (свежее != null) {
            val чат = dao.chat(chatId)
            onIncoming?.invoke(
                chatId,
                чат?.title ?: свежее.author_name ?: "Переписка",
                ChatPreview.serverParity(свежее.kind, свежее.body)
            )
        }

        if (доНомера != Long.MAX_VALUE) поднятьВоду(chatId, доНомера)
        return всего
    }

    fun подсказкаОперации(localId: String): String? = подсказкиОпераций[localId]

    /** Записать входящие сообщения в БД, сопоставив их с локальными по client_key. */
    suspend fun слить(входящие: List<MessageOut>, хозяин: String) {
        if (входящие.isEmpty()) return
        val локаль = входящие.mapNotNull { it.client_key }.let {
            if (it.isEmpty()) emptyMap() else dao.messagesByLocalIds(it).associateBy { s -> s.localId }
        }
        входящие.forEach { out ->
            val ключ = out.client_key?.let { локаль[it] }?.localId ?: out.client_key ?: out.id
            val подсказка = out.operation_hint
            if (!подсказка.isNullOrBlank()) подсказкиОпераций[ключ] = подсказка
            else подсказкиОпераций.remove(ключ)
        }
        val строки = входящие.map { out ->
            val было = out.client_key?.let { локаль[it] }
            val ключ = было?.localId ?: out.client_key ?: out.id
            MessageRow(
                localId = ключ,
                serverId = out.id,
                chatId = out.chat_id,
                ownerId = хозяин,
                seq = out.seq.toLong(),
                kind = out.kind,
                authorUserId = out.author_user_id,
                authorName = out.author_name,
                body = out.body,
                fileId = out.file_id,
                entity = out.entity,
                entityId = out.entity_id,
                createdAtServer = DeviceMoment.millis(out.created_at),
                createdAtDevice = было?.createdAtDevice ?: (DeviceMoment.millis(out.created_at) ?: System.currentTimeMillis()),
                editedAt = DeviceMoment.millis(out.edited_at),
                MessageLocalState.AT_SERVER,
                null,
                transcript = было?.transcript ?: out.transcript,
                attachName = было?.attachName,
                searchText = поиску(out.body),
                replyToServerId = out.reply_to_message_id,
                replyPreview = out.reply_preview,
                replyAuthorName = out.reply_author_name,
                forwardedFromChatId = out.forwarded_from_chat_id,
                forwardedAuthorName = out.forwarded_author_name,
                isPinned = out.pinned_at != null,
                reactionsJson = ChatReactions.encode(out.reactions),
            )
        }
        dao.upsertMessages(строки)
    }

    /**
     * Открыть чат: загрузить последние сообщения, запомнить историю и поднять воду.
     * Возвращает, удалось ли загрузить.
     */
    suspend fun открыть(chatId: String): Boolean {
        val owner = ownerId() ?: return false
        // Сначала строка чата, если её ещё нет.
        заготовка(chatId, owner)
        val лента = runCatching { ChatsService.messages(chatId, limit = ChatsService.СТРАНИЦА) }
            .getOrNull() ?: return false
        if (лента.isEmpty()) {
            dao.rememberHistory(chatId = chatId, seq = null, complete = true)
            return true
        }
        слить(лента, owner)
        dao.rememberHistory(chatId = chatId, seq = лента.minOf { it.seq.toLong() },
            complete = лента.size < ChatsService.СТРАНИЦА)
        поднятьВоду(chatId, лента.maxOf { it.seq.toLong() })
        return true
    }

    /** Пустая строка чата, если в БД её ещё нет; данные приносит refresh. */
    private suspend fun заготовка(chatId: String, владелец: String) {
        if (dao.chat(chatId) != null) return
        dao.upsertChat(
            ChatRow(
                chatId = chatId,
                ownerId = владелец,
                kind = "group",
                title = null,
                siteId = null,
                siteName = null,
                lastSeq = 0,
                lastMessageAt = null,
                lastPreview = null,
                lastReadSeq = 0,
                unread = 0,
                muted = false,
                oldestLoadedSeq = null,
                historyComplete = false,
                highWaterSeq = water[chatId] ?: 0L,
                deviceTs = System.currentTimeMillis(),
            ),
        )
    }

    /** Подгрузить сообщения старше уже загруженных. false — не удалось. */
    suspend fun ещёВверх(chatId: String): Boolean {
        val owner = ownerId() ?: return false
        val чат = dao.chat(chatId) ?: return false
        if (чат.historyComplete) return true
        val до = чат.oldestLoadedSeq ?: return открыть(chatId)
        val лента = runCatching { ChatsService.messages(chatId, beforeSeq = до, limit = ChatsService.СТРАНИЦА) }
            .getOrNull() ?: return false
        слить(лента, owner)
        dao.rememberHistory(chatId = chatId, seq = лента.minOfOrNull { it.seq.toLong() } ?: до, complete = лента.size < ChatsService.СТРАНИЦА)
        return true
    }

    /** Пометить прочитанным локально и на сервере. */
    suspend fun прочитано(chatId: String, uptoSeq: Long) {
        val чат = dao.chat(chatId) ?: return
        if (uptoSeq <= чат.lastReadSeq) return
        dao.upsertChat(чат.copy(lastReadSeq = uptoSeq))
        unread = maxOf(0, unread - чат.unread)
        runCatching { ChatsService.markRead(chatId, uptoSeq) }
    }

    private fun ключВоды(chatId: String) = "chat_water:$chatId"

    companion object {
        /** Всего непрочитанных по списку чатов из ответа сервера. */
        fun непрочитаноВсегоПоОтвету(чаты: List<ChatOut>): Int = чаты.sumOf { it.unread }

        /**
         * Текст для поиска: строчный регистр + ё→е.
         */
        fun поиску(body: String?): String? =
            body?.lowercase()?.replace('ё', 'е')?.takeIf { it.isNotBlank() }
    }
}

/** Всего непрочитанных по строкам чатов из кеша. */
fun List<ChatRow>.непрочитаноВсегоПоСтрокам(): Int = sumOf { it.unread }
