/*
 * STAND-IN for the maker's backend (not the real server): hiring dialogs (the Avito assistant's
 * conversations, seeded; nothing reaches Avito) and calls.
 *  - Hiring: an operator's message is added to the dialog and pauses the assistant; resume hands
 *    it back; a proposed assistant answer is approved (sent) or discarded. The summary counts the
 *    dialogs' own messages and hand-offs over the last 7 days ("now") and the 7 before ("was").
 *  - Calls: state only, no media. POST /calls rings the chat's other members (recorded as
 *    call_incoming pushes in state.pushes); a ringing call nobody accepts ends after
 *    settings.call_ring_s; accept hands out a pass {room, token, url=ws://127.0.0.1:PORT/livekit}
 *    where no LiveKit server answers; decline by every callee or end by the caller (or by anyone
 *    when fewer than two remain) ends the call, after which GET /calls/{id} answers 404.
 */
package agency.uxcode.bark.stub

import java.time.Duration
import java.time.Instant
import kotlinx.serialization.json.JsonObject

object HiringCallRoutes : Area {
    private val statusTitles = mapOf("assistant" to "Ведёт помощник", "operator" to "Ведёт человек",
        "waiting_operator" to "Ждёт оператора", "finished" to "Разговор закончен")
    private val authorTitles = mapOf("applicant" to "Соискатель", "assistant" to "Помощник", "operator" to "Оператор", "platform" to "Авито")
    private val stateTitles = mapOf("sent" to "Отправлено", "proposed" to "Ждёт подтверждения", "discarded" to "Отброшено")

    override fun route(c: Call): Reply? {
        val s = c.state
        c.match("GET", "/hiring/dialogs")?.let {
            s.require(c.user, "hiring.assistant.operate", "hiring.assistant.configure")
            val limit = c.query["limit"]?.toIntOrNull() ?: 200
            return Reply.json(s.dialogs.sortedByDescending { lastAt(it) }.take(limit).map(::dialogOut))
        }
        c.match("GET", "/hiring/dialogs/*")?.let { (id) ->
            s.require(c.user, "hiring.assistant.operate", "hiring.assistant.configure")
            val d = dialog(s, id)
            return Reply.json(j(
                "диалог" to dialogOut(d),
                "сообщения" to d.messages.mapIndexed { i, m ->
                    j("id" to m.id, "seq" to i + 1, "author_kind" to m.author_kind, "author_title" to (authorTitles[m.author_kind] ?: ""),
                        "author_name" to m.author_name, "state" to m.state, "state_title" to (stateTitles[m.state] ?: ""),
                        "служебное_площадки" to m.platform_service, "sent_at" to m.sent_at, "created_at" to (at(m.at) ?: ""), "текст" to m.text)
                },
                "поля" to d.fields.map { j("id" to it.id, "field_code" to it.field_code, "value_text" to it.value_text, "source_title" to it.source_title) },
                "передачи" to d.handoffs.map { j("id" to it.id, "reason_title" to it.reason_title, "detail" to it.detail, "resolved_at" to it.resolved_at) },
            ))
        }
        c.match("POST", "/hiring/dialogs/*/messages")?.let { (id) ->
            s.require(c.user, "hiring.assistant.operate")
            val d = dialog(s, id)
            val text = c.need(c.str("текст"), "текст", "пустое сообщение")
            d.messages += HiringMessage(s.newId("hm"), "operator", c.user.display_name, "sent", text, nowIso(), nowIso())
            d.status = "operator"; d.paused = true
            return outcome(d, "sent", "Сообщение ушло соискателю; помощник на паузе")
        }
        c.match("POST", "/hiring/dialogs/*/resume")?.let { (id) ->
            s.require(c.user, "hiring.assistant.operate")
            val d = dialog(s, id)
            d.status = "assistant"; d.paused = false
            d.handoffs.filter { it.resolved_at == null }.forEach { it.resolved_at = nowIso() }
            return outcome(d, "resumed", "Помощник снова ведёт разговор")
        }
        c.match("POST", "/hiring/dialogs/messages/*/approve")?.let { (mid) -> return decide(c, mid, "sent", "Ответ помощника отправлен") }
        c.match("POST", "/hiring/dialogs/messages/*/discard")?.let { (mid) -> return decide(c, mid, "discarded", "Ответ помощника отброшен") }
        c.match("GET", "/hiring/analytics/assistant-summary")?.let {
            s.require(c.user, "hiring.assistant.operate", "hiring.assistant.configure")
            return Reply.json(summary(s))
        }
        c.match("GET", "/calls/capabilities")?.let {
            c.user
            return Reply.json(j("audio" to true, "video" to true, "max_participants" to s.settings.call_max_participants))
        }
        c.match("POST", "/calls")?.let { return startCall(c) }
        c.match("GET", "/calls/active")?.let {
            val me = c.user
            expire(s)
            return Reply.json(s.calls.filter { call ->
                call.status != "ended" && me.id !in call.declined && s.chats.any { it.id == call.chatId && me.id in it.members }
            }.map { callOut(c, it) })
        }
        c.match("GET", "/calls/*")?.let { (id) -> return Reply.json(callOut(c, liveCall(c, id))) }
        c.match("POST", "/calls/*/accept")?.let { (id) ->
            val call = liveCall(c, id)
            call.joined += c.user.id; call.status = "live"
            return Reply.json(j("room" to room(call), "token" to s.token("lk"), "url" to c.stub.livekitUrl))
        }
        c.match("POST", "/calls/*/decline")?.let { (id) ->
            val call = liveCall(c, id)
            call.declined += c.user.id
            val callees = s.chats.first { it.id == call.chatId }.members.keys - call.fromUserId
            if (call.status == "ringing" && callees.all { it in call.declined }) end(s, call)
            return Reply.none
        }
        c.match("POST", "/calls/*/end")?.let { (id) ->
            val call = liveCall(c, id)
            call.joined -= c.user.id
            if (c.user.id == call.fromUserId && call.status == "ringing" || call.joined.size < 2) end(s, call)
            return Reply.none
        }
        return null
    }

    private fun dialog(s: StubState, id: String) = s.dialogs.firstOrNull { it.id == id } ?: fail(404, "not_found", "диалог не найден")
    private fun lastAt(d: Dialog) = d.messages.lastOrNull()?.let { at(it.at) } ?: ""

    private fun dialogOut(d: Dialog) = j(
        "id" to d.id, "account_title" to d.account_title, "candidate_name" to d.candidate_name, "external_chat_id" to d.external_chat_id,
        "status" to d.status, "status_title" to (statusTitles[d.status] ?: d.status), "last_author_kind" to d.messages.lastOrNull()?.author_kind,
        "last_message_at" to lastAt(d).ifEmpty { null }, "на_паузе" to d.paused,
        "ждут_подтверждения" to d.messages.count { it.state == "proposed" }, "открытых_передач" to d.handoffs.count { it.resolved_at == null },
    )

    private fun outcome(d: Dialog, result: String, note: String) = Reply.json(j("dialog_id" to d.id, "исход" to result, "примечание" to note))

    private fun decide(c: Call, messageId: String, state: String, note: String): Reply {
        c.state.require(c.user, "hiring.assistant.operate")
        val d = c.state.dialogs.firstOrNull { d -> d.messages.any { it.id == messageId } } ?: fail(404, "not_found", "сообщение не найдено")
        val m = d.messages.first { it.id == messageId }
        if (m.state != "proposed") fail(409, "conflict", "этот ответ уже решён")
        m.state = state
        if (state == "sent") m.sent_at = nowIso()
        return outcome(d, state, note)
    }

    private fun summary(s: StubState): JsonObject {
        val now = Instant.now()
        fun window(iso: String?, weeksAgo: Long): Boolean {
            val t = iso?.let { at(it) }?.let(Instant::parse) ?: return false
            val age = Duration.between(t, now).toDays()
            return age >= weeksAgo * 7 && age < (weeksAgo + 1) * 7
        }
        fun metric(count: (Long) -> Int) = j("now" to count(0), "was" to count(1))
        return j(
            "waiting_questions" to s.dialogs.sumOf { d -> d.messages.count { it.state == "proposed" } },
            "dialogs_active" to s.dialogs.count { it.status != "finished" },
            "answered" to metric { w -> s.dialogs.sumOf { d -> d.messages.count { it.author_kind == "assistant" && it.state == "sent" && window(it.sent_at ?: it.at, w) } } },
            "qualified" to metric { w -> s.dialogs.count { d -> d.fields.size >= 2 && window(lastAt(d), w) } },
            "handed_over" to metric { w -> s.dialogs.sumOf { d -> d.handoffs.count { window(it.at, w) } } },
            "note" to "по перепискам за последние 7 дней и 7 дней до них",
        )
    }

    // ---- calls ----
    private fun room(call: CallRec) = "bark-${call.id}"

    private fun end(s: StubState, call: CallRec) {
        if (call.status == "ringing") {
            s.chats.firstOrNull { it.id == call.chatId }?.members?.keys?.filter { it != call.fromUserId && it !in call.joined }
                ?.forEach { s.pushTo(it, mapOf("bark_type" to "call_missed", "call_id" to call.id, "chat_id" to call.chatId)) }
        }
        call.status = "ended"
    }

    private fun expire(s: StubState) = s.calls.filter {
        it.status == "ringing" && it.startedAt.plusSeconds(s.settings.call_ring_s.toLong()).isBefore(Instant.now())
    }.forEach { end(s, it) }

    private fun liveCall(c: Call, id: String): CallRec {
        expire(c.state)
        val call = c.state.calls.firstOrNull { it.id == id && it.status != "ended" } ?: fail(404, "not_found", "звонок завершён")
        c.state.chat(call.chatId, c.user)
        return call
    }

    private fun callOut(c: Call, call: CallRec): JsonObject {
        val s = c.state
        val me = c.user
        val chat = s.chats.first { it.id == call.chatId }
        val peer = if (chat.kind == "direct") s.person(chat.members.keys.firstOrNull { it != me.id }) else null
        val joined = me.id in call.joined
        return j(
            "id" to call.id, "chat_id" to call.chatId, "kind" to call.kind, "status" to call.status,
            "room" to room(call), "token" to if (joined) s.token("lk") else null, "url" to if (joined) c.stub.livekitUrl else null,
            "from_user_id" to call.fromUserId, "from_name" to s.person(call.fromUserId)?.display_name,
            "chat_title" to (chat.title ?: peer?.display_name), "peer_name" to peer?.display_name, "participants" to call.joined.size,
        )
    }

    private fun startCall(c: Call): Reply {
        val s = c.state
        val me = c.user
        val chat = s.chat(c.need(c.str("chat_id"), "chat_id", "нет чата"), me)
        val kind = c.str("kind") ?: "audio"
        if (kind !in setOf("audio", "video")) fail(422, "validation_error", "неизвестный вид звонка: $kind")
        if (chat.members.size > s.settings.call_max_participants) fail(422, "too_many", "в чате больше ${s.settings.call_max_participants} человек")
        expire(s)
        s.calls.firstOrNull { it.chatId == chat.id && it.status != "ended" }?.let { busy ->
            busy.joined += me.id
            return Reply.json(callOut(c, busy))
        }
        val call = CallRec(s.newId("call"), chat.id, kind, me.id, Instant.now())
        call.joined += me.id
        s.calls += call
        chat.members.keys.filter { it != me.id }.forEach {
            s.pushTo(it, mapOf("bark_type" to "call_incoming", "call_id" to call.id, "chat_id" to chat.id))
        }
        return Reply.json(callOut(c, call), 201)
    }
}
