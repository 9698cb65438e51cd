/*
 * STAND-IN for the maker's backend (not the real server): session, profile, devices,
 * notifications, files and access management.
 *  - /auth/invite takes the code as `invite_code` or `code` (the app's request class and its caller
 *    name it differently); codes match ignoring case, spaces and dashes, and stay valid until they
 *    expire or are revoked/reissued (several devices may sign in with one). Refresh tokens rotate.
 *  - /files keeps the uploaded bytes; /files/{id} and /files/{id}/thumb return them unchanged (no
 *    resizing). /files/{id}/read-receipt decodes nothing from images: it answers recognized=false
 *    unless the upload's bytes are the text of a fiscal QR string `t=YYYYMMDDTHHMM&s=SUM&fn=…`.
 *    /files/{id}/transcribe does no speech recognition: an upload whose bytes are plain UTF-8 text
 *    is taken as its own transcript, anything else answers transcribed=false.
 *  - /devices/test "sends" the probe push by recording it in state.pushes (no FCM here).
 */
package agency.uxcode.bark.stub

import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import kotlinx.serialization.json.JsonObject
import okio.Buffer

object SessionRoutes : Area {
    private val fileKinds = setOf("receipt", "photo", "video", "video_note", "voice", "document", "payment_proof")
    private val codeAlphabet = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"

    override fun route(c: Call): Reply? {
        val s = c.state
        c.match("POST", "/auth/invite")?.let { return signInByInvite(c) }
        c.match("POST", "/auth/refresh")?.let {
            val old = c.str("refresh_token")
            val p = s.person(old?.let { s.refreshTokens[it] })
            if (p == null || !p.is_active) fail(401, "invalid_refresh", "сессия закончилась", "войдите по коду приглашения")
            return Reply.json(s.signIn(p, old))
        }
        c.match("POST", "/auth/logout")?.let {
            c.str("refresh_token")?.let { old -> s.refreshTokens.remove(old); s.sessions.values.removeIf { it.refresh == old } }
            return Reply.none
        }
        c.match("GET", "/users/me")?.let { return Reply.json(s.authUser(c.user)) }
        c.match("PUT", "/users/me/avatar")?.let {
            val id = c.need(c.str("file_id"), "file_id", "нет файла для аватара")
            if (s.files[id] == null) fail(404, "not_found", "файл не найден", "загрузите снимок ещё раз")
            c.user.avatar_file_id = id
            return Reply.json(j("avatar_file_id" to id))
        }
        c.match("DELETE", "/users/me/avatar")?.let { c.user.avatar_file_id = null; return Reply.none }
        c.match("DELETE", "/users/me")?.let {
            val me = c.user
            me.is_active = false; me.status = "closed"; me.invite_code = null
            s.devices.removeIf { it.userId == me.id }
            s.revokeAll(me.id)
            return Reply.none
        }
        c.match("POST", "/devices")?.let { return registerDevice(c) }
        c.match("GET", "/devices")?.let { return Reply.json(s.devices.filter { it.userId == c.user.id }.map(::deviceOut)) }
        c.match("POST", "/devices/forget")?.let {
            val token = c.str("push_token")
            s.devices.removeIf { it.userId == c.user.id && it.pushToken == token }
            return Reply.none
        }
        c.match("POST", "/devices/test")?.let { return deviceTest(c) }
        c.match("GET", "/notifications")?.let { return feed(c) }
        c.match("POST", "/notifications/read")?.let { return markRead(c, c.strs("ids") ?: emptyList()) }
        c.match("POST", "/notifications/read-all")?.let {
            return markRead(c, s.notes.filter { it.userId == c.user.id }.map { it.id })
        }
        c.match("POST", "/files")?.let { return upload(c) }
        c.match("GET", "/files/*")?.let { (id) -> val f = file(c, id); return Reply(200, f.bytes, f.mime) }
        c.match("GET", "/files/*/thumb")?.let { (id) -> val f = file(c, id); return Reply(200, f.bytes, f.mime) }
        c.match("POST", "/files/*/read-receipt")?.let { (id) -> return readReceipt(file(c, id)) }
        c.match("POST", "/files/*/transcribe")?.let { (id) -> return transcribe(c, file(c, id)) }
        return AccessRoutes.route(c)
    }

    private fun norm(code: String) = code.uppercase().filter { it.isLetterOrDigit() }

    private fun signInByInvite(c: Call): Reply {
        val s = c.state
        val code = c.need(c.str("invite_code", "code"), "invite_code", "впишите код приглашения")
        val p = s.people.firstOrNull { it.invite_code != null && norm(it.invite_code!!) == norm(code) }
            ?: fail(400, "invite_invalid", "код приглашения не подошёл", "проверьте код или попросите у руководителя новый")
        if (!p.is_active) fail(403, "account_disabled", "доступ закрыт", "обратитесь к руководителю")
        val expires = p.invite_expires_at
        if (expires != null && Instant.parse(expires).isBefore(Instant.now())) {
            fail(410, "invite_expired", "срок кода приглашения истёк", "попросите у руководителя новый код")
        }
        return Reply.json(s.signIn(p))
    }

    private fun deviceOut(d: Device) = j(
        "id" to d.id, "platform" to "android", "app_version" to d.appVersion, "device_name" to d.deviceName,
        "is_active" to true, "registered_at" to d.registeredAt, "last_seen_at" to d.lastSeenAt,
    )

    private fun registerDevice(c: Call): Reply {
        val s = c.state
        val token = c.need(c.str("push_token"), "push_token", "нет push-токена")
        // One token is one phone: registering it again moves it to whoever is signed in there now.
        val d = s.devices.firstOrNull { it.pushToken == token }?.takeIf { it.userId == c.user.id }
            ?: Device(s.newId("dev"), c.user.id, token, null, null, nowIso(), nowIso()).also { n ->
                s.devices.removeIf { it.pushToken == token }
                s.devices += n
            }
        d.appVersion = c.str("app_version") ?: d.appVersion
        d.deviceName = c.str("device_name") ?: d.deviceName
        d.lastSeenAt = nowIso()
        return Reply.json(deviceOut(d))
    }

    private fun deviceTest(c: Call): Reply {
        val s = c.state
        val testId = s.newId("test")
        val mine = s.devices.filter { it.userId == c.user.id }
        val items = mine.map { d ->
            s.pushes += Push(d.userId, d.pushToken, mapOf("bark_type" to "push_test", "bark.push_test" to testId))
            JsonObject(deviceOut(d) + j("result" to "sent", "message" to "проверочное уведомление отправлено"))
        }
        return Reply.json(j(
            "test_id" to testId,
            "summary" to if (mine.isEmpty()) "Нет ни одного зарегистрированного телефона" else "Проверка отправлена на ${mine.size} уст.",
            "next_action" to if (mine.isEmpty()) "откройте Барк на телефоне, чтобы он зарегистрировался" else null,
            "devices" to items,
        ))
    }

    fun noteOut(n: Note) = j(
        "id" to n.id, "seq" to n.seq, "type_code" to n.typeCode, "type_title" to n.typeTitle, "title" to n.title,
        "body" to n.body, "entity" to n.entity, "entity_id" to n.entityId, "created_at" to n.createdAt,
        "read_at" to n.readAt, "payload" to n.payload,
    )

    private fun feed(c: Call): Reply {
        val s = c.state
        val mine = s.notes.filter { it.userId == c.user.id }
        val since = c.query["since_seq"]?.toIntOrNull() ?: 0
        val onlyUnread = c.query["only_unread"] == "true"
        val items = mine.filter { it.seq > since && (!onlyUnread || it.readAt == null) }
            .sortedByDescending { it.seq }.take(c.query["limit"]?.toIntOrNull() ?: 50)
        return Reply.json(j("items" to items.map(::noteOut), "unread" to mine.count { it.readAt == null }, "high_water" to s.highWater(c.user.id)))
    }

    private fun markRead(c: Call, ids: List<String>): Reply {
        val mine = c.state.notes.filter { it.userId == c.user.id }
        val marked = mine.filter { it.id in ids && it.readAt == null }.onEach { it.readAt = nowIso() }
        return Reply.json(j("marked" to marked.size, "unread" to mine.count { it.readAt == null }))
    }

    private fun upload(c: Call): Reply {
        val s = c.state
        val boundary = c.headers["Content-Type"]?.toMediaTypeOrNull()?.parameter("boundary")
            ?: fail(400, "bad_payload", "ждём multipart/form-data")
        var kind = "receipt"
        var file: Triple<String, String, ByteArray>? = null
        MultipartReader(Buffer().write(c.raw), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"] ?: ""
                val name = Regex("""name="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                val bytes = part.body.readByteArray()
                when (name) {
                    "kind" -> kind = bytes.toString(Charsets.UTF_8)
                    "file" -> file = Triple(
                        Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: "file",
                        part.headers["Content-Type"] ?: "application/octet-stream", bytes,
                    )
                }
            }
        }
        if (kind !in fileKinds) fail(422, "validation_error", "неизвестный вид файла: $kind", fields = mapOf("kind" to "неизвестный вид"))
        val (name, mime, bytes) = file ?: fail(422, "validation_error", "нет файла", fields = mapOf("file" to "нет файла"))
        val stored = StoredFile(s.newId("f"), c.user.id, kind, name, mime, bytes)
        s.files[stored.id] = stored
        return Reply.json(j("id" to stored.id, "kind" to kind), 201)
    }

    private fun file(c: Call, id: String): StoredFile {
        c.user
        return c.state.files[id] ?: fail(404, "not_found", "файл не найден")
    }

    /** The bytes as text when they are plain UTF-8 (no control characters but line breaks and tabs). */
    fun textOf(bytes: ByteArray): String? {
        val text = runCatching {
            Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString()
        }.getOrNull() ?: return null
        return text.trim().takeIf { t -> t.isNotEmpty() && t.none { it.isISOControl() && it !in "\n\r\t" } }
    }

    private fun readReceipt(f: StoredFile): Reply {
        val text = textOf(f.bytes)
        val fields = text?.takeIf { it.contains("t=") && it.contains("s=") }
            ?.split('&')?.mapNotNull { it.split('=', limit = 2).takeIf { p -> p.size == 2 } }?.associate { it[0].trim() to it[1].trim() }
        val sum = fields?.get("s")?.replace(',', '.')?.toBigDecimalOrNull()
        val at = fields?.get("t")?.let { t ->
            listOf("yyyyMMdd'T'HHmmss", "yyyyMMdd'T'HHmm").firstNotNullOfOrNull { p ->
                runCatching { LocalDateTime.parse(t, DateTimeFormatter.ofPattern(p)) }.getOrNull()
            }
        }
        if (sum == null || at == null) {
            return Reply.json(j("file_id" to f.id, "recognized" to false, "note" to "на снимке не нашлось строки чека — впишите сумму сами"))
        }
        return Reply.json(j(
            "file_id" to f.id, "recognized" to true, "amount" to sum.movePointRight(2).toLong(),
            "spent_at" to at.atOffset(ZoneOffset.ofHours(3)).toInstant().toString(),
            "note" to "сумма и время взяты из строки чека (ФН ${fields["fn"] ?: "—"})",
        ))
    }

    private fun transcribe(c: Call, f: StoredFile): Reply {
        val messageId = c.query["message_id"]
        val text = textOf(f.bytes)
            ?: return Reply.json(j("file_id" to f.id, "message_id" to messageId, "transcribed" to false,
                "note" to "речь здесь не распознаётся"))
        messageId?.let { id -> c.state.chats.flatMap { it.messages }.firstOrNull { it.id == id }?.transcript = text }
        val draft = ChatRoutes.draft(c.state, text, messageId)
        return Reply.json(j("file_id" to f.id, "message_id" to messageId, "transcribed" to true, "text" to text,
            "draft" to draft, "note" to "расшифровка готова"))
    }

    fun inviteCode(): String = (1..8).map { codeAlphabet.random() }.joinToString("").chunked(4).joinToString("-")
}

/** /users* — who may sign in, with which roles; invite codes. */
object AccessRoutes : Area {
    private fun accessUser(s: StubState, p: Person): JsonObject {
        val live = p.invite_code != null && (p.invite_expires_at?.let { Instant.parse(it).isAfter(Instant.now()) } ?: true)
        return j(
            "id" to p.id, "login" to p.login, "display_name" to p.display_name, "is_active" to p.is_active,
            "employee_name" to p.employee_id?.let { p.display_name }, "roles" to p.roles, "last_login_at" to p.last_login_at,
            "has_password" to p.has_password, "invite_live" to live, "invite_hint" to p.invite_code?.takeLast(4),
            "invite_expires_at" to p.invite_expires_at,
        )
    }

    private fun target(c: Call, id: String): Person =
        c.state.people.firstOrNull { it.id == id && !it.is_bot } ?: fail(404, "not_found", "пользователь не найден")

    private fun checkRoles(s: StubState, roles: List<String>) {
        val unknown = roles.filter { r -> s.seed.roles.none { it.code == r } }
        if (unknown.isNotEmpty()) fail(422, "validation_error", "неизвестные роли: ${unknown.joinToString()}", fields = mapOf("roles" to "неизвестная роль"))
    }

    override fun route(c: Call): Reply? {
        val s = c.state
        c.match("GET", "/users")?.let {
            s.require(c.user, "core.user.manage", "core.user.invite")
            val q = c.query["q"]?.lowercase()
            val items = s.people.filter { !it.is_bot }
                .filter { q == null || it.login.lowercase().contains(q) || it.display_name.lowercase().contains(q) }
            return Reply.json(j("items" to items.map { accessUser(s, it) }, "total" to items.size))
        }
        c.match("GET", "/users/roles")?.let {
            return Reply.json(s.seed.roles.map { j("code" to it.code, "title" to it.title, "short" to it.short, "scope" to it.scope) })
        }
        c.match("POST", "/users")?.let {
            s.require(c.user, "core.user.manage")
            val login = c.need(c.str("login"), "login", "впишите имя для входа").trim()
            val name = c.need(c.str("display_name"), "display_name", "впишите, как зовут человека").trim()
            val roles = c.strs("roles") ?: emptyList()
            if (s.people.any { it.login.equals(login, ignoreCase = true) }) {
                fail(409, "conflict", "имя для входа «$login» уже занято", fields = mapOf("login" to "занято"))
            }
            checkRoles(s, roles)
            val p = Person(id = s.newId("u"), login = login, display_name = name, roles = roles)
            s.people += p
            return Reply.json(accessUser(s, p), 201)
        }
        c.match("PUT", "/users/*/roles")?.let { (id) ->
            s.require(c.user, "core.user.manage")
            val p = target(c, id)
            val roles = c.strs("roles") ?: fail(422, "validation_error", "нет списка ролей")
            checkRoles(s, roles)
            p.roles = roles
            return Reply.json(accessUser(s, p))
        }
        c.match("PATCH", "/users/*")?.let { (id) ->
            s.require(c.user, "core.user.manage")
            val p = target(c, id)
            val active = c.bool("is_active") ?: fail(422, "validation_error", "нет is_active")
            if (!active && p.id == c.user.id) fail(409, "conflict", "нельзя закрыть доступ самому себе")
            p.is_active = active
            if (!active) s.revokeAll(p.id)
            return Reply.json(accessUser(s, p))
        }
        c.match("POST", "/users/*/invite")?.let { (id) ->
            s.require(c.user, "core.user.invite", "core.user.manage")
            val p = target(c, id)
            if (!p.is_active) fail(409, "conflict", "доступ закрыт: сначала откройте его")
            p.invite_code = SessionRoutes.inviteCode()
            p.invite_expires_at = at("+${s.settings.invite_ttl_days}d")
            return Reply.json(j(
                "code" to p.invite_code, "code_hint" to p.invite_code!!.takeLast(4), "expires_at" to p.invite_expires_at,
                "user_id" to p.id, "link" to "https://links.example/i/${p.invite_code}",
            ))
        }
        c.match("POST", "/users/*/invite/revoke")?.let { (id) ->
            s.require(c.user, "core.user.invite", "core.user.manage")
            val p = target(c, id)
            val revoked = if (p.invite_code != null) 1 else 0
            p.invite_code = null; p.invite_expires_at = null
            return Reply.json(j("revoked" to revoked, "user_id" to p.id))
        }
        return null
    }
}
