/*
 * STAND-IN for the maker's backend (not the real server): the in-memory state of the stub server
 * and its seed. Loaded from src/main/resources/seed.json (one company, its people with roles and
 * rights, sites, money, chats, payroll, hiring dialogs); everything the app then does through the
 * API changes these lists, and tests may read or change them directly (StubServer.state).
 * Times in the seed may be relative to the start ("-2h", "-3d", "-15m"; dates "-30d"), so that
 * "today", "previous month" and "open since" keep making sense whenever the stub runs.
 * Not kept: nothing is written to disk; a restart is the seed again.
 */
package agency.uxcode.bark.stub

import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.WebSocket

// ---- seed shapes (field names are seed.json's keys) ----

@Serializable
class Settings(
    var min_app_version: String = "1.0",
    /** Lifetime of an access token, seconds. */
    var access_ttl_s: Int = 900,
    val invite_ttl_days: Int = 7,
    val call_max_participants: Int = 8,
    /** Ringing calls nobody answered end by themselves after this many seconds. */
    val call_ring_s: Int = 45,
    val update_version_code: Int = 2,
    val update_version_name: String = "1.1",
    val update_notes: String = "",
)

@Serializable class Company(val id: String, val name: String)
@Serializable class LegalEntity(val id: String, val name: String)

@Serializable
class Role(
    val code: String, val title: String, val short: String = "", val scope: String = "all",
    val permissions: List<String> = emptyList(), val bot_chats: List<String> = emptyList(),
)

@Serializable
class Requisites(
    val method: String = "card", val bank_name: String? = null, val card_number: String? = null,
    val phone: String? = null, val recipient_name: String? = null, val bik: String? = null,
    val settlement_account: String? = null,
)

/** A user (login) and, when [employee_id] is set, the employee and accountable person behind it. */
@Serializable
class Person(
    val id: String,
    var login: String = "",
    var display_name: String,
    var roles: List<String> = emptyList(),
    var is_active: Boolean = true,
    val is_bot: Boolean = false,
    val bot_code: String? = null,
    var avatar_file_id: String? = null,
    var invite_code: String? = null,
    var invite_expires_at: String? = null,
    var last_login_at: String? = null,
    val has_password: Boolean = false,
    val employee_id: String? = null,
    val person_id: String? = null,
    val level: String = "field",
    val soft_limit: Long? = null,
    val phone: String? = null,
    val city: String? = null,
    var status: String = "active",
    val site_id: String? = null,
    val guard_category: Int? = null,
    val requisites: Requisites? = null,
)

@Serializable class Tag(val code: String, val name: String)
@Serializable class Post(val id: String, val name: String, val tags: List<Tag> = emptyList())
@Serializable class Point(val lat: String, val lon: String)

@Serializable
class Site(
    val id: String, val name: String, val timezone: String = "Europe/Moscow",
    val lat: String? = null, val lon: String? = null, val radius_m: Int? = null,
    val polygon: List<Point>? = null, val posts: List<Post> = emptyList(),
)

@Serializable
class Assignment(
    val id: String, val employee_id: String, val site_id: String, val post_id: String? = null,
    var date_from: String? = null, var date_to: String? = null,
)

@Serializable
class Category(
    val id: String, val code: String, val title: String, val kind: String = "expense",
    val needs_recipient: Boolean = false, val creates_debt: Boolean = false, val sort_order: Int = 0,
    val is_active: Boolean = true, val keywords: List<String> = emptyList(),
)

/** Cash handed to an employee (seeded, or a cash request issued). */
@Serializable
class Issue(val id: String, val employee_id: String, val legal_entity_id: String, val amount: Long, var issued_at: String = "")

@Serializable class ReceiptRec(val id: String, val expense_claim_id: String, val file_id: String, var fiscal_sum: Long? = null)

@Serializable
class ClaimRec(
    val id: String, val employee_id: String, val category_id: String, val legal_entity_id: String,
    val title: String, val amount: Long, var status: String = "draft", var created_at: String = "",
    val site_id: String? = null, val no_receipt: Boolean = false, val spent_at: String? = null,
    var reject_reason: String? = null, val receipts: MutableList<ReceiptRec> = mutableListOf(),
)

@Serializable class MessageSeed(val author: String, val body: String, val at: String = "-1h")

@Serializable
class ChatSeed(
    val id: String, val kind: String, val title: String? = null, val site_id: String? = null,
    val members: List<String>, val messages: List<MessageSeed> = emptyList(),
)

@Serializable
class PayrollLine(
    val id: String, val employee_id: String, val site_name: String? = null, val number: String? = null,
    val hours_fact: String = "", val hours_norm: String? = null, val accruals_total: Long = 0,
    val official_paid: Long? = null, val official_rest: Long? = null, val advance_total: Long = 0,
    val total_payout: Long = 0, val tariff_lines: List<JsonObject> = emptyList(),
    val deductions: List<JsonObject> = emptyList(),
)

@Serializable
class Payroll(
    val id: String, val months_ago: Int = 1, var year: Int = 0, var month: Int = 0,
    val legal_entity_id: String, val status: String = "approved", val lines: List<PayrollLine>,
)

@Serializable
class Debt(
    val employee_id: String, val debt_type: String, val debt_type_title: String? = null,
    val description: String? = null, val initial_amount: Long = 0, val outstanding: Long = 0,
    val schedule_value: Long? = null, val schedule_note: String? = null,
)

@Serializable
class NoteSeed(
    val user: String, val type_code: String, val type_title: String, val title: String,
    val body: String? = null, val at: String = "-1d", val payload: JsonObject? = null,
)

@Serializable
class HiringMessage(
    val id: String, val author_kind: String, val author_name: String? = null, var state: String = "sent",
    val text: String, val at: String = "-1h", var sent_at: String? = null, val platform_service: Boolean = false,
)

@Serializable class HiringField(val id: String, val field_code: String, val value_text: String?, val source_title: String = "")
@Serializable class Handoff(val id: String, val reason_title: String, val detail: String? = null, var at: String = "-1d", var resolved_at: String? = null)

@Serializable
class Dialog(
    val id: String, val account_title: String, val candidate_name: String? = null,
    val external_chat_id: String, var status: String = "assistant", var paused: Boolean = false,
    val fields: List<HiringField> = emptyList(), val handoffs: MutableList<Handoff> = mutableListOf(),
    val messages: MutableList<HiringMessage> = mutableListOf(),
)

@Serializable
class ArchiveLine(val id: String, val source_chat: String, val author: String, val sent_at: String, val body: String, val source_ref: String, val edited: Boolean = false)

@Serializable
class Seed(
    val settings: Settings = Settings(),
    val company: Company,
    val legal_entities: List<LegalEntity>,
    val roles: List<Role>,
    val people: List<Person>,
    val sites: List<Site>,
    val assignments: List<Assignment> = emptyList(),
    val categories: List<Category>,
    val issues: List<Issue> = emptyList(),
    val claims: List<ClaimRec> = emptyList(),
    val chats: List<ChatSeed> = emptyList(),
    val payroll: List<Payroll> = emptyList(),
    val debts: List<Debt> = emptyList(),
    val notifications: List<NoteSeed> = emptyList(),
    val hiring: List<Dialog> = emptyList(),
    val archive: List<ArchiveLine> = emptyList(),
)

// ---- runtime records ----

class Session(val userId: String, val refresh: String, var expiresAt: Instant)
class Device(val id: String, val userId: String, var pushToken: String, var appVersion: String?, var deviceName: String?, val registeredAt: String, var lastSeenAt: String)
class StoredFile(val id: String, val ownerId: String, val kind: String, val name: String, val mime: String, val bytes: ByteArray)
class CashRequestRec(
    val id: String, val employeeId: String, val categoryId: String, val amount: Long, val purpose: String,
    val siteId: String?, val legalEntityId: String?, val createdAt: String, var status: String = "pending",
    var rejectReason: String? = null, var balanceAfter: Long? = null,
)
class TransferRec(
    val id: String, val fromPersonId: String, val toPersonId: String, val amount: Long, val basis: String?,
    val createdAt: String, var status: String = "pending", var confirmedAt: String? = null,
    var declinedAt: String? = null, var declineReason: String? = null,
)
class Member(val joinedAt: String, var lastReadSeq: Int = 0, var muted: Boolean = false)
class Msg(
    val id: String, val chatId: String, val seq: Int, val kind: String, val authorId: String?, var body: String?,
    val fileId: String?, val entity: String?, val entityId: String?, val sourceMessageId: String?,
    val createdAt: String, val clientKey: String?, val replyTo: String?, val forwardOf: Msg?,
    var transcript: String? = null, var editedAt: String? = null, var pinnedAt: String? = null,
    val reactions: MutableMap<String, MutableSet<String>> = linkedMapOf(),
)
class ChatRec(
    val id: String, val kind: String, var title: String?, val siteId: String?,
    val members: MutableMap<String, Member> = linkedMapOf(), val messages: MutableList<Msg> = mutableListOf(),
    var lastSeq: Int = 0, var pinnedId: String? = null,
)
class Note(
    val id: String, val userId: String, val seq: Int, val typeCode: String, val typeTitle: String,
    val title: String, val body: String?, val entity: String?, val entityId: String?, val createdAt: String,
    val payload: JsonObject?, var readAt: String? = null,
)
class ShiftRec(
    val id: String, val employeeId: String, val siteId: String, val postId: String?, val startedAt: String,
    val startFileId: String?, var endedAt: String? = null, var endFileId: String? = null,
    val checks: MutableList<CheckRec> = mutableListOf(), val patrols: MutableList<PatrolRec> = mutableListOf(),
    val lat: String? = null, val lon: String? = null, val accuracyM: String? = null,
)
class CheckRec(val id: String, val shiftId: String, val requestedAt: String, val deadlineAt: String, var confirmedAt: String? = null)
class PatrolRec(val id: String, val tagCode: String, val pointName: String?, val markedAt: String)
class PayoutFactRec(val id: String, val payrollEmployeeId: String, val employeeId: String, val amount: Long, val last4: String?, val method: String?, val proofFileId: String?)
class CallRec(
    val id: String, val chatId: String, val kind: String, val fromUserId: String, val startedAt: Instant,
    var status: String = "ringing", val joined: MutableSet<String> = linkedSetOf(), val declined: MutableSet<String> = linkedSetOf(),
)
/** A push the stub would have sent through FCM: kept here for tests (no FCM behind the stub). */
class Push(val userId: String, val pushToken: String, val data: Map<String, String>)

/** An error answer: becomes the envelope `{code, message, next_action?, fields?}` with [status]. */
class StubError(val status: Int, val code: String, message: String, val nextAction: String? = null, val fields: Map<String, String>? = null) :
    Exception(message)

fun fail(status: Int, code: String, message: String, nextAction: String? = null, fields: Map<String, String>? = null): Nothing =
    throw StubError(status, code, message, nextAction, fields)

/** Builds a JSON object; null values are left out (as the app's codec writes them). */
fun j(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject(pairs.filter { it.second != null }.associate { it.first to toJson(it.second) })

fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to toJson(it.value) })
    is Iterable<*> -> JsonArray(v.map { toJson(it) })
    else -> JsonPrimitive(v.toString())
}

fun nowIso(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

/** "-2h" / "-3d" / "-15m" / "+1h" relative to now, else the text itself (absolute ISO). */
fun at(text: String?): String? {
    if (text == null) return null
    val m = Regex("""([+-]\d+)([mhd])""").matchEntire(text) ?: return text
    val n = m.groupValues[1].toLong()
    val unit = when (m.groupValues[2]) { "m" -> ChronoUnit.MINUTES; "h" -> ChronoUnit.HOURS; else -> ChronoUnit.DAYS }
    return Instant.now().truncatedTo(ChronoUnit.SECONDS).plus(n, unit).toString()
}

/** "-30d" → a date relative to today (UTC), else the text itself. */
fun day(text: String?): String? = text?.let { at(it) }?.let { if (it.length > 10) it.substring(0, 10) else it }

fun sha256(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/**
 * The whole in-memory backend. Every request runs under this object's lock (StubServer), so the
 * lists need no further guarding; tests that change them while the server runs take the lock too.
 */
class StubState(seedText: String) {
    val json = Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }
    val seed: Seed = json.decodeFromString(Seed.serializer(), seedText)
    val settings get() = seed.settings
    val people: MutableList<Person> = seed.people.toMutableList()
    val sessions = mutableMapOf<String, Session>()      // access token → session
    val refreshTokens = mutableMapOf<String, String>()  // refresh token → user id
    val devices = mutableListOf<Device>()
    val files = linkedMapOf<String, StoredFile>()
    val issues = seed.issues.onEach { it.issued_at = at(it.issued_at) ?: nowIso() }.toMutableList()
    val claims = seed.claims.onEach { it.created_at = at(it.created_at) ?: nowIso() }.toMutableList()
    val requests = mutableListOf<CashRequestRec>()
    val transfers = mutableListOf<TransferRec>()
    val chats = mutableListOf<ChatRec>()
    val notes = mutableListOf<Note>()
    val shifts = mutableListOf<ShiftRec>()
    val payoutFacts = mutableListOf<PayoutFactRec>()
    val dialogs = seed.hiring.toMutableList()
    val calls = mutableListOf<CallRec>()
    val pushes = mutableListOf<Push>()
    /** Answers already given to an Idempotency-Key: "user method path key" → (status, body). */
    val replays = mutableMapOf<String, Pair<Int, String>>()
    /** Open websockets → the user each has authenticated as (null until its auth frame). */
    val sockets = linkedMapOf<WebSocket, String?>()
    private var counter = 0

    init {
        seed.assignments.forEach { it.date_from = day(it.date_from); it.date_to = day(it.date_to) }
        val today = LocalDate.now(ZoneOffset.UTC)
        seed.payroll.forEach { p ->
            val d = today.minusMonths(p.months_ago.toLong())
            if (p.year == 0) { p.year = d.year; p.month = d.monthValue }
        }
        people.forEach { it.invite_expires_at = at(it.invite_expires_at) }
        for (c in seed.chats) {
            val chat = ChatRec(c.id, c.kind, c.title, c.site_id)
            c.members.forEach { chat.members[it] = Member(at("-30d")!!) }
            chats += chat
            for (m in c.messages) addMessage(chat, m.author, body = m.body, createdAt = at(m.at)!!)
            chat.members.values.forEach { it.lastReadSeq = chat.lastSeq }
        }
        for (n in seed.notifications) notify(n.user, n.type_code, n.type_title, n.title, n.body, createdAt = at(n.at)!!, payload = n.payload)
        dialogs.forEach { d -> d.messages.forEach { if (it.state == "sent" && it.sent_at == null) it.sent_at = at(it.at) } }
    }

    fun newId(prefix: String): String = "$prefix-${++counter}"
    fun token(prefix: String): String = "$prefix." + UUID.randomUUID().toString().replace("-", "")

    // ---- people, rights ----
    fun person(userId: String?): Person? = people.firstOrNull { it.id == userId }
    fun employee(employeeId: String?): Person? = people.firstOrNull { it.employee_id != null && it.employee_id == employeeId }
    fun byPersonId(personId: String?): Person? = people.firstOrNull { it.person_id != null && it.person_id == personId }
    fun rolesOf(p: Person): List<Role> = seed.roles.filter { it.code in p.roles }
    fun permissions(p: Person): List<String> = rolesOf(p).flatMap { it.permissions }.distinct()
    fun can(p: Person, permission: String) = permission in permissions(p)
    fun require(p: Person, vararg anyOf: String) {
        if (anyOf.none { can(p, it) }) fail(403, "forbidden", "нет права на это действие", "попросите руководителя открыть доступ")
    }
    fun site(id: String?): Site? = seed.sites.firstOrNull { it.id == id }
    fun category(id: String?): Category? = seed.categories.firstOrNull { it.id == id || it.code == id }
    fun legalEntity(id: String?): LegalEntity? = seed.legal_entities.firstOrNull { it.id == id }

    fun authUser(p: Person) = j(
        "id" to p.id, "display_name" to p.display_name, "roles" to p.roles,
        "role_titles" to rolesOf(p).map { it.title }, "permissions" to permissions(p),
        "bot_chats" to rolesOf(p).flatMap { it.bot_chats }.distinct(),
        "hidden_fields" to emptyList<String>(), "employee_id" to p.employee_id, "avatar_file_id" to p.avatar_file_id,
    )

    /** A fresh access + refresh pair for [p]: the AuthResponse body. */
    fun signIn(p: Person, oldRefresh: String? = null): JsonObject {
        oldRefresh?.let { old -> refreshTokens.remove(old); sessions.values.removeIf { it.refresh == old } }
        val access = token("acc")
        val refresh = token("ref")
        sessions[access] = Session(p.id, refresh, Instant.now().plusSeconds(settings.access_ttl_s.toLong()))
        refreshTokens[refresh] = p.id
        p.last_login_at = nowIso()
        return j(
            "access_token" to access, "refresh_token" to refresh, "expires_in" to settings.access_ttl_s,
            "min_app_version" to settings.min_app_version, "user" to authUser(p),
        )
    }

    /** Ends every session of [userId] (deactivation, account closed) and drops its sockets with 4403. */
    fun revokeAll(userId: String) {
        sessions.values.removeIf { it.userId == userId }
        refreshTokens.values.removeIf { it == userId }
        sockets.filterValues { it == userId }.keys.forEach { it.close(4403, "revoked") }
    }

    /** Makes every access token stale, so the app's next call gets 401 and refreshes (tests). */
    fun expireAccessTokens() = sessions.values.forEach { it.expiresAt = Instant.EPOCH }

    // ---- realtime + push ----
    fun sendTo(userId: String, frame: JsonObject) {
        sockets.filterValues { it == userId }.keys.forEach { it.send(frame.toString()) }
    }

    /**
     * Where the real service would deliver through FCM, this records one Push for each device
     * registered by the user, each carrying that device's push token; a user with no registered
     * device gets nothing recorded, and nothing ever leaves the stub.
     */
    fun pushTo(userId: String, data: Map<String, String>) {
        devices.filter { it.userId == userId }.forEach { pushes += Push(userId, it.pushToken, data) }
    }

    fun highWater(userId: String): Int = notes.filter { it.userId == userId }.maxOfOrNull { it.seq } ?: 0

    /** Records a notification for [userId] and tells its open sockets the new high water. */
    fun notify(
        userId: String, typeCode: String, typeTitle: String, title: String, body: String? = null,
        entity: String? = null, entityId: String? = null, createdAt: String = nowIso(), payload: JsonObject? = null,
    ): Note {
        val note = Note(newId("n"), userId, highWater(userId) + 1, typeCode, typeTitle, title, body, entity, entityId, createdAt, payload)
        notes += note
        sendTo(userId, j("type" to "notifications", "high_water" to note.seq))
        return note
    }

    fun notifyAll(permission: String, except: String?, typeCode: String, typeTitle: String, title: String, body: String?, entity: String?, entityId: String?) =
        people.filter { it.is_active && !it.is_bot && it.id != except && can(it, permission) }
            .forEach { notify(it.id, typeCode, typeTitle, title, body, entity, entityId) }

    // ---- money ----
    fun balance(p: Person): JsonObject {
        val e = p.employee_id
        val pid = p.person_id
        val issued = issues.filter { it.employee_id == e }.sumOf { it.amount } +
            transfers.filter { it.toPersonId == pid && it.status == "confirmed" }.sumOf { it.amount }
        val writtenOff = transfers.filter { it.fromPersonId == pid && it.status == "confirmed" }.sumOf { it.amount }
        fun claimed(status: String) = claims.filter { it.employee_id == e && it.status == status }.sumOf { it.amount }
        val confirmed = claimed("accepted")
        val underReview = claimed("submitted")
        val unconfirmed = issued - writtenOff - confirmed
        return j(
            "issued" to issued, "written_off" to writtenOff, "confirmed" to confirmed, "under_review" to underReview,
            "rejected" to claimed("rejected"), "unconfirmed_balance" to unconfirmed, "not_reported" to unconfirmed - underReview,
            "in_transit_out" to transfers.filter { it.fromPersonId == pid && it.status == "pending" }.sumOf { it.amount },
            "in_transit_in" to transfers.filter { it.toPersonId == pid && it.status == "pending" }.sumOf { it.amount },
            "company_owes" to (unconfirmed < 0),
            "explanation" to "Получено ${rub(issued)}, передано ${rub(writtenOff)}, подтверждено отчётами ${rub(confirmed)}: " +
                "на руках ${rub(unconfirmed)}, из них на проверке ${rub(underReview)}.",
        )
    }

    fun unconfirmed(p: Person): Long = (balance(p)["unconfirmed_balance"] as JsonPrimitive).content.toLong()

    /** Days since the oldest cash issue while some money is not yet reported, else null. */
    fun oldestUnreportedDays(p: Person): Int? {
        val b = balance(p)
        if ((b["not_reported"] as JsonPrimitive).content.toLong() <= 0) return null
        val first = issues.filter { it.employee_id == p.employee_id }.minOfOrNull { it.issued_at } ?: return null
        return ChronoUnit.DAYS.between(Instant.parse(first), Instant.now()).toInt()
    }

    fun rub(kopecks: Long): String {
        val whole = (Math.abs(kopecks) / 100).toString().reversed().chunked(3).joinToString(" ").reversed()
        return (if (kopecks < 0) "-" else "") + whole + ",%02d ₽".format(Math.abs(kopecks) % 100)
    }

    // ---- chats ----
    fun chat(id: String, me: Person): ChatRec =
        chats.firstOrNull { it.id == id && me.id in it.members } ?: fail(404, "not_found", "чат не найден")

    fun addMessage(
        chat: ChatRec, authorId: String?, kind: String = "text", body: String? = null, fileId: String? = null,
        entity: String? = null, entityId: String? = null, sourceMessageId: String? = null, clientKey: String? = null,
        replyTo: String? = null, forwardOf: Msg? = null, createdAt: String = nowIso(),
    ): Msg {
        chat.lastSeq += 1
        val m = Msg(newId("m"), chat.id, chat.lastSeq, kind, authorId, body, fileId, entity, entityId, sourceMessageId,
            createdAt, clientKey, replyTo, forwardOf)
        chat.messages += m
        authorId?.let { chat.members[it]?.lastReadSeq = chat.lastSeq }
        return m
    }

    /** Tells every member's open sockets that [chat] moved (the `chats` frame), pushes to the others' devices. */
    fun announce(chat: ChatRec, exceptPushTo: String? = null) {
        for ((uid, member) in chat.members) {
            sendTo(uid, j("type" to "chats", "chats" to listOf(j("chat_id" to chat.id, "seq" to chat.lastSeq))))
            if (uid != exceptPushTo && !member.muted && sockets.values.none { it == uid }) {
                pushTo(uid, mapOf("bark_type" to "chat_message", "chat_id" to chat.id))
            }
        }
    }

    // ---- duty ----
    /**
     * Asks the employee on [shiftId] to confirm presence within [minutes] (the real backend does this
     * at random during a shift; the stub only when a test or runner calls this) and notifies them.
     */
    fun requestPresenceCheck(shiftId: String, minutes: Long = 15): CheckRec {
        val shift = shifts.first { it.id == shiftId && it.endedAt == null }
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        val check = CheckRec(newId("chk"), shift.id, now.toString(), now.plusSeconds(minutes * 60).toString())
        shift.checks += check
        employee(shift.employeeId)?.let { notify(it.id, "duty_check", "Проверка на посту", "Подтвердите, что вы на посту", "в течение $minutes мин", "duty_check", check.id) }
        return check
    }

    // ---- payroll ----
    fun payroll(year: Int, month: Int) = seed.payroll.filter { it.year == year && it.month == month }
    fun latestPeriod(): Pair<Int, Int>? = seed.payroll.maxByOrNull { it.year * 12 + it.month }?.let { it.year to it.month }
}
