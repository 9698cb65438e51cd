package agency.uxcode.bark.app

import agency.uxcode.bark.chat.AssistantService
import agency.uxcode.bark.chat.ChatPreview
import agency.uxcode.bark.chat.ChatReactions
import agency.uxcode.bark.chat.ChatSendFlow
import agency.uxcode.bark.chat.ChatsService
import agency.uxcode.bark.chat.OperationDraft
import agency.uxcode.bark.chat.ReactionOut
import agency.uxcode.bark.chat.VoiceService
import agency.uxcode.bark.data.ChatRow
import agency.uxcode.bark.data.MessageRow
import agency.uxcode.bark.diag.DiagLog
import agency.uxcode.bark.money.DeviceMoment
import agency.uxcode.bark.money.FilesService
import agency.uxcode.bark.money.HandoverFlow
import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.money.MoneyService
import agency.uxcode.bark.net.BarkError

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

/**
 * Состояние и действия экрана одного чата: сообщения, черновик, поиск,
 * реакции и черновики операций.
 */
class ChatModel(private val deps: BarkDeps, private val chatId: String) {
    private val дао get() = deps.chats.дао

    var chat: ChatRow? by mutableStateOf(null)
        private set
    var messages: List<MessageRow> by mutableStateOf(emptyList())
        private set
    var isLoading by mutableStateOf(true)
        private set
    /** Стена, понятная человеку, а не текст ошибки. */
    var problem: String? by mutableStateOf(null)
        private set
    var isLoadingOlder by mutableStateOf(false)
        private set
    /** Черновик сохраняется через deps.drafts при каждом изменении. */
    var draft: String
        get() = черновик
        set(значение) { черновик = значение; deps.drafts.save(значение, chatId) }
    private var черновик by mutableStateOf(deps.drafts.text(chatId))

    var replyTo: MessageRow? by mutableStateOf(null)
        private set
    fun reply(to: MessageRow?) { replyTo = to }

    suspend fun load() {
        chat = дао.chat(chatId)
        // Сначала видимое, потом обновление: посреди сбоя сети экран рисует вчера,
        // а не пустоту.
        messages = дао.messagesFlow(chatId).first()
        // The spinner stays on only while the local store has nothing for this chat, so cached
        // messages appear before the network answers.
        isLoading = messages.isEmpty()
        try {
            deps.chats.открыть(chatId)
            problem = null
        } catch (e: BarkError) {
            // A failure is shown as a full-screen problem only when there is nothing cached to
            // show; with cached messages it is dropped and yesterday's history stays on screen.
            problem = if (messages.isEmpty()) e.humanText else null
        } finally {
            // This runs even on failure, so loading always ends and the screen re-reads the store.
            // Errors other than BarkError still propagate after it.
            обновить(); isLoading = false
        }
        // This is reached only if opening succeeded or failed with BarkError. It marks read up to
        // the highest loaded seq.
        отметитьПрочитанным()
    }

    suspend fun watch() = дао.messagesFlow(chatId).collectLatest {
        messages = it
        // An empty emission leaves the spinner alone; only `load` turns it off when the chat
        // really has no messages.
        if (it.isNotEmpty()) isLoading = false
    }
    suspend fun watchChat() = дао.chatFlow(chatId).collectLatest { chat = it }

    suspend fun обновить() {
        chat = дао.chat(chatId)
        messages = дао.messagesFlow(chatId).first()
    }

    /** Догружает более старые сообщения, пока история не полная. */
    suspend fun older() {
        // This blocks overlapping loads and stops once the server has said history is complete. A
        // chat that has not loaded yet (null) does not block.
        if (isLoadingOlder || chat?.historyComplete == true) return
        isLoadingOlder = true
        // The flag is reset even if the request throws. The exception still reaches the caller.
        try { deps.chats.ещёВверх(chatId); обновить() } finally { isLoadingOlder = false }
    }

    /** Поиск по сообщениям этого чата в локальной базе. */
    var isSearching by mutableStateOf(false)
    var needle by mutableStateOf("")
    var found: List<MessageRow> by mutableStateOf(emptyList())
        private set

    /** Есть ли что спросить у сервера: строка не пуста и её ещё не спрашивали. */
    val maySearchEverywhere: Boolean
        get() = needle.trim().let { it.isNotEmpty() && it != askedServerFor }

    /** Что уже спрашивали у сервера — чтобы не долбить его одним и тем же. */
    var askedServerFor: String? by mutableStateOf(null)
        private set

    suspend fun search() {
        // The query is trimmed, lowercased and has ё folded to е, the same as `searchBody` written
        // in `saveEdit`. For example, " Ёлка " becomes "елка".
        val q = needle.trim().lowercase().replace('ё', 'е')
        found = if (q.isEmpty()) emptyList() else дао.search(chatId, q)
    }

    /**
     * Ищет по всей переписке на сервере и дольёт найденное в локальный индекс —
     * чтобы в другой раз оно нашлось и без сети.
     */
    suspend fun searchEverywhere(): String? {
        // A blank query sends no request. Null means "no error", not "nothing found".
        val q = needle.trim().takeIf(String::isNotEmpty) ?: return null
        // A second call while one is running returns null at once, which looks the same as
        // success.
        if (isSearchingEverywhere) return null
        isSearchingEverywhere = true
        try {
            // With no signed-in owner this returns quietly, and `askedServerFor` is not set, so
            // the same query can be asked again.
            val owner = deps.ownerId() ?: return null
            ChatsService.messages(chatId, query = q).let { deps.chats.слить(it, owner) }
            // This stores the trimmed text without lowercasing, so retyping the same words in
            // another case re-enables the server search.
            askedServerFor = q
            search()   // теперь найденное сервером ищется и в локальной базе
            return null
        } catch (e: BarkError) {
            return e.humanText
        } finally {
            isSearchingEverywhere = false
        }
    }

    var isSearchingEverywhere by mutableStateOf(false)
        private set

    /** Выдаёт по заявке из сообщения; возвращает причину отказа или null. */
    suspend fun issue(message: MessageRow): String? = решить(message) { entityId ->
        MoneyService.issueRequest(entityId).let { "Выдано" }
    }

    /** Отклоняет заявку из сообщения с указанной причиной. */
    suspend fun reject(message: MessageRow, reason: String): String? = решить(message) {
        MoneyService.rejectRequest(it, reason).let { "Отказано" }
    }

    private suspend fun решить(
        message: MessageRow,
        действие: suspend (entityId: String) -> String,
    ): String? {
        val entityId = message.entityId ?: return null
        // Only one issue/reject runs at a time across the whole chat. A second tap during it
        // returns null without acting.
        if (decidingId != null) return null
        decidingId = message.localId
        return try {
            // The server's answer is kept per message localId. The map is replaced, not mutated,
            // so Compose sees the change.
            decidedById = decidedById + (message.localId to действие(entityId)); null
        } catch (e: BarkError) {
            e.humanText
        } finally {
            decidingId = null
        }
    }

    var decidingId: String? by mutableStateOf(null)
        private set
    var decidedById: Map<String, String> by mutableStateOf(emptyMap())
        private set

    var подсказки: List<String> by mutableStateOf(emptyList())
        private set
    var isHearing by mutableStateOf(false)
        private set
    /** Черновики операций по сообщениям этого чата; ключ — localId сообщения. */
    var drafts: Map<String, OperationDraft> by mutableStateOf(emptyMap())
        private set
    /** localId сообщения, из которого сейчас собирают черновик. */
    var busyDraft: String? by mutableStateOf(null)
        private set

    fun clearProblem() { problem = null }

    /** Подсказка к операции в сообщении. */
    fun подсказкаОперации(сообщение: MessageRow): String? =
        deps.chats.подсказкаОперации(сообщение.localId)

    /** Подсказки помощника: не больше шести, при ошибке — пусто. */
    suspend fun loadПодсказки() {
        // Loaded once. An empty result, including a failure, lets the next call try again.
        if (подсказки.isNotEmpty()) return
        // Any failure counts as "no hints". `take(6)` happens before `mapNotNull`, so six queries
        // with two lacking a hint give four.
        подсказки = runCatching { AssistantService.queries() }
            .getOrNull().orEmpty().take(6).mapNotNull { it.подсказка }
    }

    /** Кто сейчас печатает в этом чате. */
    fun ктоПечатает(): String? = deps.chats.ктоПечатает(chatId)

    private var последнееПечатаю: Long = 0L
    /** Сообщает, что печатаем: только при непустом черновике и не чаще раза в 4 секунды. */
    fun печатаю(сейчас: Long = System.currentTimeMillis()) {
        // This is throttled to one signal per 4 s. Sent at 10000 means a call at 13999 is skipped
        // and one at 14000 goes out. The starting 0 lets the first call through.
        if (draft.isBlank() || сейчас - последнееПечатаю < 4_000L) return
        последнееПечатаю = сейчас
        deps.chats.печатаю(chatId)
    }

    /** Распознаёт голос и вкладывает текст в поле ввода (не шлёт). */
    suspend fun dictate(bytes: ByteArray): String? {
        isHearing = true
        return try {
            val file = FilesService.upload(bytes, "voice", "voice.m4a", "audio/m4a")
            val text = VoiceService.transcribe(file.id).text
            // A blank transcript leaves the draft untouched. Otherwise the text is appended after
            // one space.
            if (text.isNullOrBlank()) "Не разобрали сказанное. Скажите ещё раз или напишите словами."
            else { draft = if (draft.isBlank()) text else "${draft.trim()} $text"; null }
        } catch (e: BarkError) { e.humanText } finally { isHearing = false }
    }

    /** Шлёт голосовое по тому же пути очереди, что и текст. */
    suspend fun sendVoice(bytes: ByteArray) {
        val owner = deps.ownerId() ?: return
        ChatSendFlow.send(
            chatId = chatId, ownerId = owner, kind = "voice", attachment = bytes, attachmentExtension = "m4a",
            authorName = deps.displayName(), dao = дао, memory = deps.dao,
            outbox = deps.outbox, attachmentsDir = deps.attachmentsDir,
        )
        обновить()
    }

    /**
     * Расшифровывает голосовые этого чата, у которых ещё нет расшифровки;
     * распознанный черновик операции запоминается в [drafts].
     */
    suspend fun transcribeVoices() {
        val voices = дао.messagesFlow(chatId).first()
            .filter { it.kind == "voice" && it.transcript == null && it.serverId != null && it.fileId != null }
        if (voices.isEmpty()) return
        voices.forEach { m ->
            runCatching { VoiceService.transcribe(m.fileId!!, m.serverId) }.onSuccess { reading ->
                дао.setTranscript(m.localId, reading.text.orEmpty())
                reading.draft?.takeIf { it.recognized }?.let { drafts = drafts + (m.localId to it) }
            }.onFailure {
                DiagLog.write("[Голос] расшифровка не пришла: ${DiagLog.причина(it)}")
            }
        }
        // The store is re-read once, after all voices are handled.
        обновить()
    }

    /** Собирает черновик операции из текста сообщения. */
    suspend fun draftFrom(message: MessageRow) {
        val said = message.body?.trim().orEmpty()
        if (said.isEmpty()) return
        busyDraft = message.localId
        try {
            // A failed request is swallowed: drafts and `problem` stay as they were.
            runCatching { VoiceService.draftFromText(said, message.serverId) }
                .onSuccess { draft ->
                    drafts = if (draft.recognized) drafts + (message.localId to draft)
                    else drafts - message.localId
                    if (!draft.recognized) problem = draft.note
                }
        } finally {
            busyDraft = null
        }
    }

    fun dropDraft(localId: String) { drafts = drafts - localId }

    /** Итог подтверждения черновика: в очереди, нужен человек или отказ с причиной. */
    sealed interface Confirmed {
        data class NeedsPerson(val reason: String) : Confirmed
        data object Queued : Confirmed
        data class Refused(val reason: String) : Confirmed
    }

    suspend fun confirmDraft(message: MessageRow, draft: OperationDraft): Confirmed {
        // Zero, negative or missing amounts are refused before any lookup.
        val amount = draft.amount?.takeIf { it > 0 } ?: return Confirmed.Refused("В сообщении нет суммы, которую можно провести.")
        val employeeId = draft.recipient_employee_id ?: return Confirmed.NeedsPerson(
            "Не понял, кому выдано: " +
                draft.recipient_name?.let { "«$it» в реестре не нашёлся. " }.orEmpty() +
                "Заведите выдачу с экрана денег, там человек выбирается из списка.",
        )
        // A failure to load the register is treated the same as the person not being accountable.
        val person = runCatching { MoneyService.loadPersons() }.getOrNull()
            ?.firstOrNull { it.employee_id == employeeId } ?: return Confirmed.NeedsPerson(
            "Этому человеку выдать нельзя: он не значится подотчётным лицом.",
        )
        return when (val outcome = HandoverFlow.handOver(
            toPersonId = person.id, amountKopecks = amount, ownerId = deps.ownerId().orEmpty(),
            basis = draft.purpose, dao = deps.dao, outbox = deps.outbox,
        )) {
            is HandoverFlow.Outcome.Queued -> { dropDraft(message.localId); Confirmed.Queued }
            is HandoverFlow.Outcome.TooMuch -> Confirmed.Refused(
                "Больше свободного остатка отдать нельзя: у вас ${MoneyFormat.money(outcome.freeKopecks)}.",
            )
            is HandoverFlow.Outcome.NothingToHandOver -> Confirmed.Refused("В сообщении нет суммы, которую можно провести.")
        }
    }

    /** Шлёт видео или видеокружок; подпись из черновика — только у обычного видео. */
    suspend fun sendVideo(bytes: ByteArray, isNote: Boolean = false) {
        val owner = deps.ownerId() ?: return
        ChatSendFlow.send(
            chatId = chatId, ownerId = owner,
            text = if (isNote) null else draft, kind = if (isNote) "video_note" else "video",
            attachment = bytes, attachmentExtension = "mp4",
            authorName = deps.displayName(), dao = дао, memory = deps.dao,
            outbox = deps.outbox, attachmentsDir = deps.attachmentsDir,
        )
        // A video note carries no caption, so the typed draft is kept for the next message.
        if (!isNote) draft = ""
        обновить()
    }

    suspend fun send() {
        val owner = deps.ownerId() ?: return
        // A snapshot is taken before the suspend call, and the send uses it.
        val reply = replyTo
        val outcome = ChatSendFlow.send(
            chatId = chatId, ownerId = owner, text = draft, replyToServerId = reply?.serverId,
            replyPreview = reply?.let { ChatPreview.serverParity(it.kind, it.body) },
            replyAuthorName = reply?.authorName, authorName = deps.displayName(), dao = дао, memory = deps.dao,
            outbox = deps.outbox, attachmentsDir = deps.attachmentsDir,
        )
        // Draft and reply survive any outcome other than Queued, so the user can send again.
        if (outcome !is ChatSendFlow.Outcome.Queued) return
        draft = ""; replyTo = null; обновить()
    }

    /** Шлёт снимок, по желанию с черновиком в подписи. */
    suspend fun sendPhoto(bytes: ByteArray, withCaption: Boolean = true) {
        val owner = deps.ownerId() ?: return
        ChatSendFlow.send(
            chatId = chatId, ownerId = owner,
            text = if (withCaption) draft else "", kind = "photo", attachment = bytes,
            authorName = deps.displayName(), dao = дао, memory = deps.dao,
            outbox = deps.outbox, attachmentsDir = deps.attachmentsDir,
        )
        if (withCaption) draft = ""
        обновить()
    }

    /**
     * Шлёт документ. Возвращает понятную человеку причину отказа или null,
     * если документ ушёл в очередь.
     */
    suspend fun sendDocument(bytes: ByteArray, name: String): String? {
        val owner = deps.ownerId() ?: return "Не понять, кто вы. Войдите заново."
        if (bytes.isEmpty()) return "Файл пустой. Выберите другой."
        // 15_728_640 bytes = 15 × 1024 × 1024. The checks run in order: owner, empty, size, then
        // type.
        if (bytes.size > 15_728_640) {
            return "Файл больше 15 МБ — такой не уйдёт на объектовой связи. Пришлите его по частям или снимком."
        }
        // The type is judged from the file's bytes, not from `name`.
        val mime = видДокумента(bytes)
            ?: return "Пока принимаем pdf и снимки. Ворд или Эксель сохраните в pdf."
        ChatSendFlow.send(
            chatId = chatId, ownerId = owner,
            // Без черновика подписью становится имя файла.
            text = draft.trim().ifEmpty { name }, kind = "file", attachment = bytes,
            attachmentExtension = mime, authorName = deps.displayName(), dao = дао, memory = deps.dao,
            outbox = deps.outbox, attachmentsDir = deps.attachmentsDir,
        )
        draft = ""; обновить()
        return null
    }

    suspend fun retry(message: MessageRow) {
        ChatSendFlow.retry(message.localId, дао, deps.outbox); обновить()
    }

    suspend fun cancel(message: MessageRow) {
        ChatSendFlow.cancel(message.localId, дао, deps.outbox, deps.attachmentsDir); обновить()
    }

    /** Пересылает текст сообщения в другой чат; true, если оно встало в очередь. */
    suspend fun forward(message: MessageRow, toChatId: String): Boolean {
        val owner = deps.ownerId() ?: return false
        val srcId = message.serverId ?: return false
        // Only server-known messages with non-blank text can be forwarded; anything else returns
        // false without sending.
        val text = message.body?.takeIf(String::isNotBlank) ?: return false
        val outcome = ChatSendFlow.send(
            chatId = toChatId, ownerId = owner, text = text,
            forwardOfServerId = srcId, authorName = deps.displayName(),
            dao = дао, memory = deps.dao, outbox = deps.outbox, attachmentsDir = deps.attachmentsDir,
        )
        return outcome is ChatSendFlow.Outcome.Queued
    }

    suspend fun chatsToForward(): List<ChatRow> {
        val owner = deps.ownerId() ?: return emptyList()
        // The current chat is left out of the targets.
        return дао.chatsFlow(owner).first().filter { it.chatId != chatId }
    }

    /** Своё ли это сообщение. */
    fun isMine(message: MessageRow) = deps.ownerId().let { owner -> owner != null && message.authorUserId.equals(owner, ignoreCase = true) }

    /**
     * Ставит или убирает эту реакцию сразу на устройстве, затем сверяется с сервером.
     * При ошибке возвращает прежний набор и понятную причину.
     */
    suspend fun react(message: MessageRow, emoji: String): String? {
        val serverId = message.serverId
            ?: return "Это сообщение ещё не ушло. Реакция появится, когда будет связь."
        val me = deps.ownerId() ?: return null
        val before = ChatReactions.decode(message.reactionsJson)

        // This is an optimistic write: the tapped state shows at once, and `before` is kept for
        // rollback.
        записать(message, послеНажатия(before, emoji, me))
        обновить()
        return try {
            // Набор с сервера заменяет наш вывод.
            записать(message, ChatsService.toggleReaction(chatId, serverId, emoji))
            обновить()
            null
        } catch (e: BarkError) {
            // Rollback writes the pre-tap set onto the same message snapshot.
            записать(message, before)
            обновить()
            e.humanText
        }
    }

    /** Одна реакция в наборе: есть — убирает тебя, нет — вносит. */
    private fun послеНажатия(было: List<ReactionOut>, emoji: String, свой: String): List<ReactionOut> {
        val i = было.indexOfFirst { it.emoji == emoji }
        // An emoji not yet in the set is appended at the end with only me in it.
        if (i < 0) return было + ReactionOut(emoji = emoji, user_ids = listOf(свой), mine = true)

        val users = было[i].user_ids
        val mine = users.any { it.equals(свой, ignoreCase = true) }
        // Example: 👍 with [A, B], me = A gives [B], mine = false; me = C gives [A, B, C], mine =
        // true.
        val nextUsers = if (mine) users.filterNot { it.equals(свой, ignoreCase = true) } else users + свой
        // Реакция без людей исчезает из набора.
        if (nextUsers.isEmpty()) return было.filterIndexed { index, _ -> index != i }

        val patched = было.toMutableList()
        patched[i] = ReactionOut(emoji = emoji, user_ids = nextUsers, mine = !mine)
        return patched
    }

    private suspend fun записать(message: MessageRow, реакции: List<ReactionOut>) {
        дао.upsertMessages(listOf(message.copy(reactionsJson = ChatReactions.encode(реакции))))
    }

    /** Закрепляет или открепляет сразу на устройстве; при ошибке возвращает как было. */
    suspend fun togglePin(message: MessageRow): String {
        val serverId = message.serverId
            ?: return "Это сообщение ещё не ушло. Закрепить его можно, когда появится связь."
        val wasPinned = message.isPinned
        // Optimistic flip; the catch writes back the original row.
        дао.upsertMessages(listOf(message.copy(isPinned = !wasPinned)))
        обновить()
        return try {
            ChatsService.setPinned(chatId, serverId, !wasPinned)
            // Success also returns text, so callers cannot tell outcome by null.
            if (wasPinned) "Открепил" else "Закрепил"
        } catch (e: BarkError) {
            дао.upsertMessages(listOf(message))
            обновить()
            e.humanText
        }
    }

    var editing: MessageRow? by mutableStateOf(null)
        private set

    /** Начинает правку; возвращает причину отказа или null. */
    fun startEditing(message: MessageRow): String? {
        // This is checked first, so a refused edit leaves the draft alone.
        причинаНеПравить(message)?.let { return it }
        editing = message
        // Editing reuses the draft field, so the body is also written to saved drafts.
        draft = message.body.orEmpty()
        return null
    }

    fun cancelEditing() { editing = null; draft = "" }

    suspend fun saveEdit(): String? {
        val target = editing ?: return null
        // An unsent target returns null and stays in editing mode.
        val serverId = target.serverId ?: return null
        val body = draft.trim()
        if (body.isEmpty()) return "Пустое сообщение не сохранить. Напишите текст или отмените."

        // The field is cleared before the request; on failure only the error text comes back.
        editing = null
        draft = ""
        return try {
            val updated = ChatsService.editMessage(chatId, serverId, body)
            дао.upsertMessages(listOf(
                target.copy(
                    body = updated.body,
                    searchText = updated.body?.lowercase()?.replace('ё', 'е'),
                    editedAt = DeviceMoment.millis(updated.edited_at) ?: System.currentTimeMillis(),
                ),
            ))
            обновить()
            null
        } catch (e: BarkError) {
            e.humanText
        }
    }

    /** Почему это сообщение нельзя править, или null. */
    fun причинаНеПравить(message: MessageRow): String? = when {
        message.kind != "text" -> "Править можно только написанное словами: у снимка править нечего."
        !isMine(message) -> "Править можно только своё сообщение."
        message.serverId == null -> "Это сообщение ещё не ушло. Поправьте его, когда появится связь."
        else -> null
    }

    /** Удаляет своё сообщение на сервере и на устройстве. */
    suspend fun deleteMessage(message: MessageRow): String? {
        причинаНеУбрать(message)?.let { return it }
        // After the check above, serverId is never null here; the elvis only narrows the type.
        val serverId = message.serverId ?: return null // «это ещё не ушло» — удалять нечего.
        return try {
            ChatsService.deleteMessage(chatId, serverId)
            дао.removeMessage(message.localId)
            // Deleting the message under edit also ends editing and clears the draft.
            if (editing?.localId == message.localId) cancelEditing()
            обновить()
            "Удалил"
        } catch (e: BarkError) {
            e.humanText
        }
    }

    /** Почему это сообщение нельзя убрать, или null. */
    fun причинаНеУбрать(message: MessageRow): String? = when {
        !isMine(message) -> "Убрать можно только своё сообщение."
        message.serverId == null -> "Это сообщение ещё не ушло. Уберите его прямо из очереди отправки."
        else -> null
    }

    /** В чате с помощником последнее своё сообщение ушло меньше минуты назад. */
    fun помощникДумает(сейчас: Long = System.currentTimeMillis()): Boolean =
        chat?.isAssistant == true &&
            messages.lastOrNull()?.let { isMine(it) && it.seq != null && сейчас - (it.createdAtServer ?: it.createdAtDevice) < 60_000 } == true

    /** В чате с помощником последнее — своё сообщение, и минута уже прошла. */
    fun помощникМолчит(сейчас: Long = System.currentTimeMillis()): Boolean =
        chat?.isAssistant == true &&
            messages.lastOrNull()?.let { isMine(it) && it.seq != null && сейчас - (it.createdAtServer ?: it.createdAtDevice) >= 60_000 } == true

    /** В личном чате автора у сообщений не показываем. */
    fun showsAuthor(): Boolean = chat?.kind != "direct"

    private suspend fun отметитьПрочитанным() {
        // With no seq among loaded messages, nothing is marked.
        val lastSeq = messages.mapNotNull { it.seq }.maxOrNull() ?: return
        deps.chats.прочитано(chatId, lastSeq)
        // The chat row is re-read so the unread state updates.
        chat = дао.chat(chatId)
    }
}
