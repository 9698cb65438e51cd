/*
 * STAND-IN for the maker's backend (not the real server): chats, the old chat archive, the
 * assistant and text → money-operation drafts.
 *  - A message sent is stored with the next seq of its chat, counted unread for the other members,
 *    announced to every member's open websockets with the `chats` frame and, for members with no
 *    socket open, recorded as the push FCM would carry (state.pushes).
 *  - The assistant is no language model. Its rule: the question's words pick one of the queries
 *    below (balance / requests / claims / payslip / duty) and the answer is that figure read from
 *    the stub's own data for the asking user (e.g. a balance asked for is the balance the stub
 *    holds for them); anything else gets "not understood" with examples. A message sent to the
 *    assistant bot's chat is answered in the chat by the same rule.
 *  - The Avito bot's chat, when first opened, gets one message per hiring dialog whose assistant
 *    answer waits for approval, pointing at that dialog (entity "hiring_dialog").
 *  - Drafts from text: the first number is the amount (rubles, ",/." kopecks), a category is the
 *    first whose keywords (seed) occur in the text, a recipient the first employee whose surname
 *    or first name (first 5 letters, so declined forms match) occurs in it.
 */
package agency.uxcode.bark.stub

import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

object ChatRoutes : Area {
    override fun route(c: Call): Reply? {
        val s = c.state
        c.match("GET", "/chats")?.let {
            val me = c.user
            return Reply.json(s.chats.filter { me.id in it.members }
                .sortedByDescending { it.messages.lastOrNull()?.createdAt ?: "" }.map { chatOut(s, it, me) })
        }
        c.match("GET", "/chats/contacts")?.let { return contacts(c) }
        c.match("POST", "/chats")?.let { return createChat(c) }
        c.match("GET", "/chats/*/messages")?.let { (id) -> return messages(c, s.chat(id, c.user)) }
        c.match("POST", "/chats/*/messages")?.let { (id) -> return send(c, s.chat(id, c.user)) }
        c.match("POST", "/chats/*/read")?.let { (id) ->
            val me = c.user
            val chat = s.chat(id, me)
            val member = chat.members.getValue(me.id)
            member.lastReadSeq = maxOf(member.lastReadSeq, minOf(c.long("upto_seq")?.toInt() ?: 0, chat.lastSeq))
            s.sendTo(me.id, j("type" to "chats", "chats" to listOf(j("chat_id" to chat.id, "seq" to chat.lastSeq))))
            return Reply.json(j("chat_id" to chat.id, "last_read_seq" to member.lastReadSeq, "unread" to unread(chat, me)))
        }
        c.match("POST", "/chats/*/mute")?.let { (id) ->
            val chat = s.chat(id, c.user)
            chat.members.getValue(c.user.id).muted = c.bool("muted") ?: false
            return Reply.json(j("chat_id" to chat.id, "muted" to chat.members.getValue(c.user.id).muted))
        }
        c.match("POST", "/chats/*/messages/*/reactions")?.let { (id, mid) ->
            val m = message(s.chat(id, c.user), mid)
            val emoji = c.need(c.str("emoji"), "emoji", "нет реакции")
            val who = m.reactions.getOrPut(emoji) { linkedSetOf() }
            if (!who.remove(c.user.id)) who += c.user.id
            if (who.isEmpty()) m.reactions.remove(emoji)
            return Reply.json(reactions(m, c.user))
        }
        c.match("POST", "/chats/*/messages/*/pin")?.let { (id, mid) ->
            val chat = s.chat(id, c.user)
            val m = message(chat, mid)
            chat.messages.forEach { it.pinnedAt = null }
            m.pinnedAt = nowIso(); chat.pinnedId = m.id
            return Reply.none
        }
        c.match("DELETE", "/chats/*/messages/*/pin")?.let { (id, mid) ->
            val chat = s.chat(id, c.user)
            message(chat, mid).pinnedAt = null
            if (chat.pinnedId == mid) chat.pinnedId = null
            return Reply.none
        }
        c.match("PATCH", "/chats/*/messages/*")?.let { (id, mid) ->
            val chat = s.chat(id, c.user)
            val m = message(chat, mid)
            if (m.authorId != c.user.id) fail(403, "forbidden", "править можно только свои сообщения")
            m.body = c.need(c.str("body"), "body", "пустое сообщение"); m.editedAt = nowIso()
            s.announce(chat, exceptPushTo = c.user.id)
            return Reply.json(messageOut(s, m, c.user))
        }
        c.match("DELETE", "/chats/*/messages/*")?.let { (id, mid) ->
            val chat = s.chat(id, c.user)
            val m = message(chat, mid)
            if (m.authorId != c.user.id) fail(403, "forbidden", "удалить можно только свои сообщения")
            chat.messages.remove(m)
            if (chat.pinnedId == m.id) chat.pinnedId = null
            return Reply.none
        }
        c.match("GET", "/chats/*/members")?.let { (id) -> return Reply.json(roster(s, s.chat(id, c.user))) }
        c.match("POST", "/chats/*/members")?.let { (id) ->
            val chat = s.chat(id, c.user)
            if (chat.kind == "direct") fail(409, "conflict", "в личный чат нельзя добавить людей", "создайте группу")
            val ids = c.strs("user_ids") ?: emptyList()
            ids.forEach { uid -> s.person(uid)?.takeIf { it.is_active } ?: fail(404, "not_found", "пользователь не найден") }
            ids.forEach { chat.members.getOrPut(it) { Member(nowIso()) } }
            s.announce(chat, exceptPushTo = c.user.id)
            return Reply.json(roster(s, chat))
        }
        c.match("DELETE", "/chats/*/members/*")?.let { (id, uid) ->
            val chat = s.chat(id, c.user)
            if (chat.kind == "direct") fail(409, "conflict", "из личного чата нельзя выйти")
            if (chat.members.remove(uid) == null) fail(404, "not_found", "такого участника нет")
            return Reply.none
        }
        c.match("GET", "/chat-archive")?.let { return archive(c) }
        c.match("GET", "/chat-archive/chats")?.let {
            s.require(c.user, "core.chat_archive.view")
            return Reply.json(j("items" to s.seed.archive.groupBy { it.source_chat }.map { (chat, lines) ->
                j("source_chat" to chat, "messages" to lines.size, "first_on" to lines.minOf { it.sent_at }.take(10),
                    "last_on" to lines.maxOf { it.sent_at }.take(10), "authors" to lines.map { it.author }.distinct().size)
            }))
        }
        c.match("GET", "/assistant/queries")?.let {
            c.user
            val items = queries.map { (code, about, examples) -> j("code" to code, "about" to about, "examples" to examples, "hint" to examples.first()) }
            return Reply.json(j("items" to items, "total" to items.size))
        }
        c.match("POST", "/assistant/ask")?.let {
            return Reply.json(ask(s, c.user, c.need(c.str("question"), "question", "задайте вопрос словами")))
        }
        c.match("POST", "/operations/draft-from-text")?.let {
            c.user
            return Reply.json(draft(s, c.need(c.str("text"), "text", "нет текста"), c.str("message_id")))
        }
        return null
    }

    private fun message(chat: ChatRec, id: String): Msg = chat.messages.firstOrNull { it.id == id } ?: fail(404, "not_found", "сообщение не найдено")

    private fun peer(s: StubState, chat: ChatRec, me: Person): Person? =
        if (chat.kind == "direct") s.person(chat.members.keys.firstOrNull { it != me.id }) else null

    private fun unread(chat: ChatRec, me: Person): Int {
        val read = chat.members[me.id]?.lastReadSeq ?: 0
        return chat.messages.count { it.seq > read && it.authorId != me.id }
    }

    private fun preview(m: Msg?): String? = m?.let {
        it.body?.take(120) ?: when (it.kind) {
            "photo" -> "Фото"; "video" -> "Видео"; "video_note" -> "Видеосообщение"; "voice" -> "Голосовое сообщение"
            "document" -> "Документ"; else -> "Сообщение"
        }
    }

    fun chatOut(s: StubState, chat: ChatRec, me: Person): JsonObject {
        val peer = peer(s, chat, me)
        val last = chat.messages.lastOrNull()
        val pinned = chat.messages.firstOrNull { it.id == chat.pinnedId }
        val member = chat.members.getValue(me.id)
        return j(
            "id" to chat.id, "kind" to chat.kind, "title" to chat.title, "site_id" to chat.siteId, "site_name" to s.site(chat.siteId)?.name,
            "last_seq" to chat.lastSeq, "last_message_at" to last?.createdAt, "last_preview" to preview(last),
            "last_read_seq" to member.lastReadSeq, "unread" to unread(chat, me), "muted" to member.muted,
            "peer_name" to peer?.display_name, "peer_avatar_file_id" to peer?.avatar_file_id, "peer_user_id" to peer?.id,
            "is_assistant" to (peer?.bot_code == "assistant"), "bot_code" to peer?.bot_code,
            "pinned_message_id" to pinned?.id, "pinned_preview" to preview(pinned),
        )
    }

    private fun reactions(m: Msg, me: Person) = m.reactions.map { (emoji, who) -> j("emoji" to emoji, "user_ids" to who.toList(), "mine" to (me.id in who)) }

    fun messageOut(s: StubState, m: Msg, me: Person): JsonObject {
        val reply = m.replyTo?.let { id -> s.chats.firstOrNull { it.id == m.chatId }?.messages?.firstOrNull { it.id == id } }
        val fwd = m.forwardOf
        val fwdChat = fwd?.let { f -> s.chats.firstOrNull { it.id == f.chatId } }
        return j(
            "id" to m.id, "chat_id" to m.chatId, "seq" to m.seq, "kind" to m.kind, "author_user_id" to m.authorId,
            "author_name" to s.person(m.authorId)?.display_name, "body" to m.body, "transcript" to m.transcript, "file_id" to m.fileId,
            "entity" to m.entity, "entity_id" to m.entityId, "source_message_id" to m.sourceMessageId,
            "created_at" to m.createdAt, "edited_at" to m.editedAt, "client_key" to m.clientKey,
            "reply_to_message_id" to m.replyTo, "reply_preview" to preview(reply), "reply_author_name" to reply?.let { s.person(it.authorId)?.display_name },
            "forwarded_at" to fwd?.createdAt, "forwarded_from_chat_id" to fwd?.chatId,
            "forwarded_from_chat_title" to fwdChat?.let { it.title ?: peer(s, it, me)?.display_name },
            "forwarded_author_name" to fwd?.let { s.person(it.authorId)?.display_name }, "pinned_at" to m.pinnedAt,
            "reactions" to reactions(m, me),
        )
    }

    private fun messages(c: Call, chat: ChatRec): Reply {
        val limit = c.query["limit"]?.toIntOrNull() ?: 50
        val query = c.query["query"]?.lowercase()
        var list = chat.messages.filter { m -> query == null || listOfNotNull(m.body, m.transcript).any { it.lowercase().contains(query) } }
        val after = c.query["after_seq"]?.toIntOrNull()
        val before = c.query["before_seq"]?.toIntOrNull()
        list = when {
            after != null -> list.filter { it.seq > after }.take(limit)
            before != null -> list.filter { it.seq < before }.takeLast(limit)
            else -> list.takeLast(limit)
        }
        return Reply.json(list.map { messageOut(c.state, it, c.user) })
    }

    private fun send(c: Call, chat: ChatRec): Reply {
        val s = c.state
        val me = c.user
        val forwardId = c.str("forward_of_message_id", "forward_of_id")
        val forward = forwardId?.let { id ->
            s.chats.filter { me.id in it.members }.flatMap { it.messages }.firstOrNull { it.id == id }
                ?: fail(404, "not_found", "пересылаемое сообщение не найдено")
        }
        val fileId = c.str("file_id") ?: forward?.fileId
        if (fileId != null && s.files[fileId] == null) fail(404, "not_found", "вложение не найдено", "отправьте его ещё раз")
        val body = c.str("body") ?: forward?.body
        if (body.isNullOrBlank() && fileId == null) fail(422, "validation_error", "пустое сообщение", fields = mapOf("body" to "пусто"))
        val replyTo = c.str("reply_to_message_id", "reply_to_id")
        if (replyTo != null) message(chat, replyTo)
        val m = s.addMessage(
            chat, me.id, kind = c.str("kind") ?: forward?.kind ?: "text", body = body, fileId = fileId,
            entity = c.str("entity"), entityId = c.str("entity_id"), sourceMessageId = c.str("source_message_id"),
            clientKey = c.headers["Idempotency-Key"], replyTo = replyTo, forwardOf = forward,
        )
        s.announce(chat, exceptPushTo = me.id)
        val bot = peer(s, chat, me)
        if (bot?.bot_code == "assistant" && !body.isNullOrBlank() && forward == null) {
            val answer = ask(s, me, body)
            s.addMessage(chat, bot.id, body = answer.getValue("answer").jsonPrimitive.content, sourceMessageId = m.id)
            s.announce(chat, exceptPushTo = bot.id)
        }
        return Reply.json(messageOut(s, m, me), 201)
    }

    private fun roster(s: StubState, chat: ChatRec) = chat.members.map { (uid, member) ->
        val p = s.person(uid)
        j("user_id" to uid, "display_name" to (p?.display_name ?: uid), "role_title" to p?.let { s.rolesOf(it).firstOrNull()?.title },
            "is_bot" to (p?.is_bot ?: false), "bot_code" to p?.bot_code, "avatar_file_id" to p?.avatar_file_id, "joined_at" to member.joinedAt)
    }

    private fun botAllowed(s: StubState, me: Person, p: Person) = !p.is_bot || p.bot_code in s.rolesOf(me).flatMap { it.bot_chats }

    fun directWith(s: StubState, me: Person, other: String) =
        s.chats.firstOrNull { it.kind == "direct" && it.members.keys == setOf(me.id, other) }

    private fun contacts(c: Call): Reply {
        val s = c.state
        val me = c.user
        return Reply.json(s.people.filter { it.id != me.id && it.is_active && botAllowed(s, me, it) }.map { p ->
            val direct = directWith(s, me, p.id)
            j("user_id" to p.id, "employee_id" to p.employee_id, "display_name" to p.display_name,
                "role_title" to s.rolesOf(p).firstOrNull()?.title, "site_name" to s.site(p.site_id)?.name, "is_bot" to p.is_bot,
                "bot_code" to p.bot_code, "has_direct_chat" to (direct != null), "direct_chat_id" to direct?.id, "avatar_file_id" to p.avatar_file_id)
        })
    }

    private fun createChat(c: Call): Reply {
        val s = c.state
        val me = c.user
        val kind = c.str("kind") ?: "direct"
        val ids = (c.strs("member_ids") ?: emptyList()).filter { it != me.id }.distinct()
        ids.forEach { uid -> s.person(uid)?.takeIf { it.is_active && botAllowed(s, me, it) } ?: fail(404, "not_found", "пользователь не найден") }
        val chat = when (kind) {
            "direct" -> {
                if (ids.size != 1) fail(422, "validation_error", "личный чат — ровно с одним человеком")
                directWith(s, me, ids.single()) ?: ChatRec(s.newId("ch"), "direct", null, null)
            }
            "group" -> ChatRec(s.newId("ch"), "group", c.str("title")?.takeIf { it.isNotBlank() } ?: "Группа", null)
            else -> fail(422, "validation_error", "неизвестный вид чата: $kind")
        }
        if (chat !in s.chats) {
            (listOf(me.id) + ids).forEach { chat.members[it] = Member(nowIso()) }
            s.chats += chat
            // The Avito bot opens its chat with a card for each dialog whose answer waits (entity_id → /hiring/dialogs).
            s.person(ids.singleOrNull())?.takeIf { it.bot_code == "avito" }?.let { bot ->
                s.dialogs.filter { d -> d.messages.any { it.state == "proposed" } }.forEach { d ->
                    s.addMessage(chat, bot.id, body = "Ждёт ответа: ${d.candidate_name ?: d.account_title}", entity = "hiring_dialog", entityId = d.id)
                }
            }
            s.announce(chat, exceptPushTo = me.id)
        }
        return Reply.json(chatOut(s, chat, me), 201)
    }

    private fun archive(c: Call): Reply {
        val s = c.state
        s.require(c.user, "core.chat_archive.view")
        val query = c.query["query"]?.lowercase()
        val chat = c.query["chat"]
        val limit = c.query["limit"]?.toIntOrNull() ?: 50
        val offset = c.query["offset"]?.toIntOrNull() ?: 0
        val found = s.seed.archive.filter { (chat == null || it.source_chat == chat) &&
            (query == null || it.body.lowercase().contains(query) || it.author.lowercase().contains(query)) }.sortedBy { it.sent_at }
        return Reply.json(j(
            "items" to found.drop(offset).take(limit).map {
                j("id" to it.id, "source_chat" to it.source_chat, "author" to it.author, "sent_on" to it.sent_at.take(10),
                    "sent_at" to it.sent_at, "body" to it.body, "source_ref" to it.source_ref, "edited" to it.edited)
            },
            "total" to found.size, "offset" to offset, "limit" to limit,
            "summary" to if (found.isEmpty()) "Ничего не нашлось" else "Найдено сообщений: ${found.size}",
        ))
    }

    // ---- assistant: a plain rule over the stub's data ----

    private val queries = listOf(
        Triple("balance", "Сколько подотчётных денег у вас на руках", listOf("Сколько у меня денег на руках?")),
        Triple("requests", "Запросы денег: ждут решения или ваши", listOf("Какие запросы ждут решения?")),
        Triple("claims", "Отчёты о расходах на проверке", listOf("Сколько отчётов на проверке?")),
        Triple("payslip", "Зарплата за прошлый месяц", listOf("Сколько мне заплатят за прошлый месяц?")),
        Triple("duty", "Кто сейчас на смене", listOf("Кто сейчас на смене?")),
    )

    private val words = mapOf(
        "balance" to listOf("баланс", "на руках", "подотч", "остат", "сколько у меня денег", "сколько денег"),
        "requests" to listOf("запрос", "просят", "выдать", "выдач"),
        "claims" to listOf("отчёт", "отчет", "чек", "провер"),
        "payslip" to listOf("зарплат", "расчёт", "расчет", "получк", "заплат"),
        "duty" to listOf("смен", "дежур", "на посту", "кто на"),
    )

    fun ask(s: StubState, me: Person, question: String): JsonObject {
        val q = question.lowercase()
        val code = words.entries.firstOrNull { (_, w) -> w.any { q.contains(it) } }?.key
        fun answer(text: String, vararg facts: Pair<String, String>) = j(
            "answer" to text, "facts" to facts.map { j("title" to it.first, "value" to it.second) },
            "source" to "данные Барка", "query_code" to code, "by_model" to false, "numbers_verified" to true,
        )
        return when (code) {
            "balance" -> {
                if (me.person_id == null) answer("У вас нет подотчётных денег.")
                else {
                    val b = s.balance(me)
                    fun v(k: String) = b[k].toString().toLong()
                    answer("На руках ${s.rub(v("unconfirmed_balance"))}, из них на проверке ${s.rub(v("under_review"))}.",
                        "Получено" to s.rub(v("issued")), "Подтверждено отчётами" to s.rub(v("confirmed")),
                        "Не отчитано" to s.rub(v("not_reported")))
                }
            }
            "requests" -> {
                val list = if (s.can(me, "core.accountable.request_decide")) s.requests.filter { it.status == "pending" && it.employeeId != me.employee_id }
                    else s.requests.filter { it.status == "pending" && it.employeeId == me.employee_id }
                answer("Ждут решения запросов: ${list.size} на ${s.rub(list.sumOf { it.amount })}.",
                    *list.map { (s.employee(it.employeeId)?.display_name ?: "") to s.rub(it.amount) }.toTypedArray())
            }
            "claims" -> {
                val list = s.claims.filter { it.status == "submitted" && (s.can(me, "core.accountable.claim_accept") || it.employee_id == me.employee_id) }
                answer("На проверке отчётов: ${list.size} на ${s.rub(list.sumOf { it.amount })}.",
                    *list.map { it.title to s.rub(it.amount) }.toTypedArray())
            }
            "payslip" -> {
                val d = LocalDate.now(ZoneOffset.UTC).minusMonths(1)
                val slip = me.employee_id?.let { MoneyRoutes.payslip(s, it, d.year, d.monthValue) }
                if (slip == null) answer("Расчёта за прошлый месяц для вас нет.")
                else answer("За ${d.monthValue}.${d.year}: ${slip.getValue("total_note").jsonPrimitive.content}.")
            }
            "duty" -> {
                val open = s.shifts.filter { it.endedAt == null }
                answer(if (open.isEmpty()) "Сейчас на смене никого." else "Сейчас на смене: ${open.size}.",
                    *open.map { (s.employee(it.employeeId)?.display_name ?: "") to (s.site(it.siteId)?.name ?: "") }.toTypedArray())
            }
            else -> j(
                "answer" to "Не понял вопрос. Спросите, например: ${queries.joinToString("; ") { it.third.first() }}",
                "source" to "данные Барка", "by_model" to false, "numbers_verified" to false, "note" to "вопрос не подошёл ни к одному запросу",
            )
        }
    }

    /** Text → operation draft, by the rule in this file's header. */
    fun draft(s: StubState, text: String, messageId: String?): JsonObject {
        val lower = text.lowercase()
        val amount = Regex("""(\d[\d  ]*)(?:[.,](\d{1,2}))?""").find(text)?.let { m ->
            m.groupValues[1].filter { it.isDigit() }.toLong() * 100 + (m.groupValues[2].padEnd(2, '0').toLongOrNull() ?: 0)
        }
        val category = s.seed.categories.firstOrNull { cat -> cat.keywords.any { lower.contains(it) } }
        val recipient = s.people.filter { it.employee_id != null && it.is_active }.firstOrNull { p ->
            p.display_name.lowercase().split(' ').take(2).any { part -> part.length >= 3 && lower.contains(part.take(5)) }
        }
        val missing = listOfNotNull(if (amount == null) "сумму" else null, if (category == null) "статью" else null)
        return j(
            "recognized" to (amount != null && category != null), "amount" to amount, "category_id" to category?.id,
            "category_code" to category?.code, "category_title" to category?.title, "recipient_name" to recipient?.display_name,
            "recipient_employee_id" to recipient?.employee_id, "purpose" to text.take(200), "message_id" to messageId,
            "note" to if (missing.isEmpty()) "проверьте и подтвердите" else "не нашлось: ${missing.joinToString(", ")}",
        )
    }
}
