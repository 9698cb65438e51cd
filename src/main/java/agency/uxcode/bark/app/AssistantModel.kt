/*
 * Holds the advisor chat screen's state as Compose-observable properties: turns, ready-made
 * queries, busy flags, a problem message and the input draft. load first reads saved turns from
 * the local meta store, then fetches the queries from the server. ask appends a question turn,
 * sends it with up to five earlier questions, appends the answer and saves the last twenty turns.
 * A BarkError sets problem and lastFailed, and retry uses lastFailed to resend. hear uploads
 * recorded audio, transcribes it and appends the text to the draft.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.chat.AssistantAnswer
import agency.uxcode.bark.chat.AssistantQuery
import agency.uxcode.bark.chat.AssistantService
import agency.uxcode.bark.chat.VoiceService
import agency.uxcode.bark.data.MetaRow
import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.money.FilesService
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.net.BarkError

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * Разговор с советником: лента вопросов и ответов и отдельно — готовые вопросы.
 *
 * Лента сохраняется на устройстве. Очень длинную ленту мы не храним целиком — только
 * последние ходы.
 */
class AssistantModel(private val memory: MoneyDao? = null) {

    /**
     * ask stores a question and its answer as two separate turns, each with only one field set.
     */
    @Serializable
    data class Turn(val question: String? = null, val answer: AssistantAnswer? = null)

    var turns: List<Turn> by mutableStateOf(emptyList()); private set
    var queries: List<AssistantQuery> by mutableStateOf(emptyList()); private set
    var isAsking: Boolean by mutableStateOf(false); private set
    var problem: String? by mutableStateOf(null); private set
    var draft: String by mutableStateOf("")

    /** Распознаём сказанное и подставляем в строку ввода. */
    var isHearing: Boolean by mutableStateOf(false); private set
    /**
     * Returns null on success and a message to show otherwise. Recognised text is appended to the
     * trimmed draft after a space, so a draft of "how much " plus "left" becomes "how much left".
     */
    suspend fun hear(bytes: ByteArray): String? {
        isHearing = true
        return try {
            val up = FilesService.upload(bytes, "voice", "voice.m4a", "audio/m4a")
            val said = VoiceService.transcribe(up.id).text
            if (said.isNullOrBlank()) "Не разобрали сказанное. Скажите ещё раз или напишите словами."
            else { draft = if (draft.isBlank()) said else "${draft.trim()} $said"; null }
        } catch (e: BarkError) { e.humanText }
        finally { isHearing = false }
    }

    /** Вопрос, на котором споткнулись, — чтобы повторить его, не набирая заново. */
    var lastFailed: String? by mutableStateOf(null); private set

    suspend fun load() {
        // Сначала разговор с устройства, потом вопросы — с сервера.
        turns = прочитать()
        // A failed query list still leaves the chat usable: the list is empty and only problem is
        // set.
        queries = try { AssistantService.queries() } catch (e: BarkError) {
            problem = "Список вопросов не приехал. Спросить словами всё равно можно."
            emptyList()
        }
    }

    /**
     * Walks the turns from newest to oldest, skips answer turns and blank questions, and keeps at
     * most five.
     */
    private fun прошлыеВопросы(): List<String> =
        turns.reversed().mapNotNull { it.question?.trim()?.takeIf { q -> q.isNotEmpty() } }.take(5)

    fun lastAnswer(): String? = turns.lastOrNull { it.answer != null }?.answer?.answer

    // --- разговор сохраняется на устройстве ---
    private suspend fun прочитать(): List<Turn> {
        val m = memory ?: return emptyList()
        val raw = m.meta(КЛЮЧ) ?: return emptyList()
        // испорченную ленту не читаем — советник начнёт с чистого листа
        return runCatching { ApiClient.json.decodeFromString(ListSerializer(Turn.serializer()), raw) }
            .getOrDefault(emptyList())
    }

    private suspend fun записать() {
        val m = memory ?: return
        // Only the newest twenty turns are written, so 23 turns in memory save turns 4 to 23.
        val keep = turns.takeLast(ПОТОЛОК_ХОДОВ)
        m.putMeta(MetaRow(КЛЮЧ, ApiClient.json.encodeToString(ListSerializer(Turn.serializer()), keep)))
    }

    // Последние вопросы отдаём серверу вместе с новым.
    suspend fun ask(question: String = draft) {
        val q = question.trim()
        // A blank question, or one sent while another is pending, is ignored.
        if (q.isEmpty() || isAsking) return
        // Taken before the new question is appended, so it holds only earlier questions.
        val recent = прошлыеВопросы()
        isAsking = true; problem = null; lastFailed = null
        turns = turns + Turn(question = q)
        draft = ""
        try {
            val answer = AssistantService.ask(q, recent)
            turns = turns + Turn(answer = answer)
            // Saving happens only after an answer arrives, so a failed question stays on screen
            // unsaved until a later save.
            записать()
        } catch (e: BarkError) {
            problem = e.humanText
            lastFailed = q
        } finally { isAsking = false }
    }

    /** Спросить ещё раз вопрос, на котором споткнулись. */
    suspend fun retry() {
        val q = lastFailed ?: return
        // Drops the failed question turn if it is still last, so that ask does not show it twice.
        if (turns.lastOrNull()?.question == q) turns = turns.dropLast(1)
        lastFailed = null
        ask(q)
    }

    fun clearProblem() { problem = null }

    /**
     * Writing the empty list overwrites the stored log.
     */
    suspend fun clearTurns() { turns = emptyList(); записать() }

    private companion object {
        const val КЛЮЧ = "assistant_log"
        const val ПОТОЛОК_ХОДОВ = 20
    }
}
