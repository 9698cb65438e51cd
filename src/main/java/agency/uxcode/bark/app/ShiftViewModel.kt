package agency.uxcode.bark.app

import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.data.OutboxRow
import agency.uxcode.bark.net.ApiClient
import agency.uxcode.bark.outbox.OutboxPayload
import agency.uxcode.bark.outbox.OutboxService
import agency.uxcode.bark.shift.DutyAssignment
import agency.uxcode.bark.shift.DutyCache
import agency.uxcode.bark.shift.DutyPoint
import agency.uxcode.bark.shift.DutyPointSource
import agency.uxcode.bark.shift.DutyShift
import agency.uxcode.bark.shift.DutyTime
import agency.uxcode.bark.shift.ShiftService
import agency.uxcode.bark.shift.ShiftZone

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.io.File
import java.util.UUID

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Точка смены → шейп очереди outbox. */
internal fun stored(point: DutyPoint) = OutboxPayload.StoredPoint(point.lat, point.lon, point.accuracy_m, point.device_at)

/**
 * Вкладка «Смена»: приход, уход, подтверждение и обход. Отметки ложатся в
 * очередь и уходят серверу через [OutboxService].
 *
 * [reload] сперва смотрит очередь: приход, ещё не ушедший серверу и без ухода
 * следом, разворачивается отсюда сразу, без сети.
 */
class ShiftViewModel(
    private val dao: MoneyDao,
    private val outbox: OutboxService,
    private val location: DutyPointSource,
    private val cacheDir: File,
    private val ownerId: () -> String?,
    private val employeeId: () -> String?,
    private val now: () -> Long = { System.currentTimeMillis() },
) : ViewModel() {

    /** Экран, на который вкладка сейчас стоит, — [State] и есть он. */
    sealed interface State {
        /** Ещё спрашиваем. Первый экран на свежем входе. */
        data object Loading : State

        /** На стоянке. Моя смена выставлена и сейчас идёт. */
        data class OnDuty(
            val siteName: String?,
            val postName: String?,
            val startedAtMs: Long?,
            /** Приход ещё не дошёл до сервера — смена идёт по очереди. */
            val isPending: Boolean,
            /** Id проверки, которая ждёт «я здесь». */
            val awaitingCheckId: String? = null,
            /** Тэги и точки, которые уже обошли или отметили за эту смену. */
            val patrols: List<String> = emptyList(),
            /** Серверный id смены — им подписываем уход и обход. */
            val serverId: String? = null,
            /** Где стою относительно зоны — null, когда зона у смены не выставлена. */
            val zone: ShiftZone.Verdict? = null,
        ) : State

        /** Не на смене; пост известен — свежий с сервера или из кеша. */
        data class Off(val assignment: DutyAssignment) : State

        /** На сегодня активного назначения нет. */
        data object Unassigned : State

        /** Назначения получить не вышло, а в кеше поста нет. */
        data object UnknownPost : State
    }

    var state: State by mutableStateOf(State.Loading)
        private set

    /** Баннер «отметка сохранена», пока не уберут или не кончится таймер. */
    var toast: String? by mutableStateOf(null)
        private set

    /** Пока отметка пишется, вторая не начнётся. */
    var isMarking: Boolean by mutableStateOf(false)
        private set

    /** Номер показанного баннера — по нему разводим его и запоздавшее автоскрытие старого. */
    private var toastTick = 0

    /** Если задано, [reload] показывает это состояние вместо настоящего. */
    var stand: State? = null

    fun refresh() {
        viewModelScope.launch { reload() }
    }

    /** Грузит вкладку: [stand], если задан, иначе очередь, потом сервер. */
    suspend fun reload() {
        // The override is applied before any owner check or queue read.
        stand?.let {
            state = it
            return
        }
        // Without an owner the screen keeps its current state, which can stay Loading.
        val owner = ownerId() ?: return
        val pending = queuedDuty(owner)
        // Пока приход стоит в очереди, смену показываем из неё, сервер не спрашиваем.
        pending.checkIn
            ?.takeIf { !pending.hasCheckOut }
            ?.let { sent ->
                state = State.OnDuty(
                    siteName = sent.payload.siteName,
                    postName = sent.payload.postName,
                    // Время прихода — время постановки в очередь.
                    startedAtMs = sent.createdAt,
                    isPending = true,
                )
                return
            }
        // Любой сбой сервера — как будто открытой смены нет.
        val duty = runCatching { ShiftService.current() }.getOrNull()
        // A queued check-out wins over a server shift that is still open. Otherwise the screen
        // would flip back to on-duty until the check-out is sent.
        if (duty == null || !duty.is_open || pending.hasCheckOut) {
            // Смены нет, она закрыта или уход уже в очереди.
            state = offState(owner)
            return
        }

        val awaiting = duty.checks
            .firstOrNull { it.isAwaiting(now()) }
            ?.id
        state = State.OnDuty(
            siteName = duty.site_name,
            postName = duty.post_name,
            startedAtMs = DutyTime.parse(duty.started_at),
            isPending = false,
            awaitingCheckId = awaiting,
            // Лог обходов отдаёт сама смена; без имени точки берём код метки.
            patrols = duty.patrols.mapNotNull { it.point_name ?: it.tag_code },
            serverId = duty.id,
            // Судим по точке, полученной прямо сейчас.
            zone = зонаСейчас(duty),
        )
    }

    /** Зона выставлена — иначе судить по ней нечем, и возиться с GPS незачем. */
    private suspend fun зонаСейчас(duty: DutyShift): ShiftZone.Verdict? {
        // The zone is checked only when site_lat or a non-empty polygon is set. Without either,
        // location is not requested at all.
        if (duty.site_lat == null && duty.site_geofence_polygon.isNullOrEmpty()) return null
        val point = location.point(now())
        return ShiftZone.check(
            lat = point?.lat?.toDoubleOrNull(),
            lon = point?.lon?.toDoubleOrNull(),
            shift = duty,
        )
    }

    private suspend fun offState(owner: String): State {
        val me = employeeId()
        val today = DutyTime.today(now())
        // Кеш берём, только когда список назначений получить не вышло.
        val assignments = me?.let { runCatching { ShiftService.assignments(it) }.getOrNull() }
        if (assignments != null) {
            // Ни одной актуальной на сегодня — это не сбой сети.
            val mine = assignments.firstOrNull { it.isActive(today) } ?: return State.Unassigned
            DutyCache.save(cacheDir, mine, owner, now())
            return State.Off(mine)
        }
        // The cache is used when there is no employee id or when the request failed.
        val cached = DutyCache.load(cacheDir, owner)
        return if (cached != null) State.Off(cached) else State.UnknownPost
    }

    /** Отметка о приходе. Ложится в очередь, отправит [OutboxService]. */
    fun checkIn(assignment: DutyAssignment, photo: ByteArray?) {
        // The block returns the queued row id together with the banner text.
        act { owner, now ->
            val jobId = UUID.randomUUID().toString()
            // Точка пока неизвестна — её допишет attachPoint.
            val payload = OutboxPayload.DutyCheckIn(
                localId = jobId,
                siteId = assignment.site_id,
                postId = assignment.post_id,
                siteName = assignment.site_name,
                postName = assignment.post_name,
                point = stored(DutyPoint.unknown(now)),
            )
            // If the photo fails to save, the check-in is still queued, just without an
            // attachment.
            enqueue(owner, jobId, now, payload, photo?.let { saveAttachment(jobId, it) })
            jobId to "Заступили. Отметку отправлю сам."
        }
    }

    /** Отметка об уходе. Точку допишет attachPoint. */
    fun checkOut() {
        // The shift is taken from the state at tap time. While the check-in is still only queued,
        // serverId is null and the check-out carries a null siteDutyId.
        val duty = state as? State.OnDuty ?: return
        act { owner, now ->
            val jobId = UUID.randomUUID().toString()
            val payload = OutboxPayload.DutyCheckOut(
                localId = jobId,
                shiftId = duty.serverId,
                point = stored(DutyPoint.unknown(now)),
            )
            enqueue(owner, jobId, now, payload)
            jobId to "Смену сдали. Отметку отправлю сам."
        }
    }

    /** «Я здесь» на подтверждении отметки. */
    fun confirmPresence() {
        val duty = state as? State.OnDuty ?: return
        val checkId = duty.awaitingCheckId ?: return
        act { owner, now ->
            val jobId = UUID.randomUUID().toString()
            val payload = OutboxPayload.DutyConfirm(
                checkId = checkId,
                point = stored(DutyPoint.unknown(now)),
            )
            enqueue(owner, jobId, now, payload)
            jobId to "Отметил, что вы на месте."
        }
    }

    /** Отметка точки обхода по коду метки. */
    fun markPatrol(tagCode: String) {
        val duty = state as? State.OnDuty ?: return
        act { owner, now ->
            val jobId = UUID.randomUUID().toString()
            val payload = OutboxPayload.DutyPatrolMark(
                localId = jobId,
                tagCode = tagCode,
                shiftId = duty.serverId,
                point = stored(DutyPoint.unknown(now)),
            )
            enqueue(owner, jobId, now, payload)
            jobId to "Обход отметил."
        }
    }

    fun clearToast() {
        // The tick is not advanced here, so a pending timer may still clear a banner shown later
        // under the same number.
        toast = null
    }

    /** Показывает баннер и прячет его через [TOAST_MS], если его не сменил новый. */
    fun show(text: String) {
        toast = text
        // Each banner gets a new number. If a second show comes within 4_000 ms, the first timer
        // sees 2 ≠ 1 and leaves the new banner alone.
        val mark = ++toastTick
        viewModelScope.launch {
            delay(TOAST_MS)
            if (toastTick == mark) toast = null
        }
    }

    /**
     * Один рецепт на все четыре отметки: брать владельца, не повторяться,
     * показать что вышло, перечитать очередь и дотянуть точку.
     */
    private fun act(block: suspend (owner: String, now: Long) -> Pair<String, String>) {
        // A second tap while a mark is being written is dropped, not queued.
        if (isMarking) return
        val owner = ownerId() ?: return
        isMarking = true
        viewModelScope.launch {
            val jobId = try {
                val (id, text) = block(owner, now())
                show(text)
                // Экран перечитываем сразу, не дожидаясь отправки.
                reload()
                id
            } finally {
                isMarking = false
            }
            // Runs after the finally block, so the lock is already released and the user can mark
            // again while GPS is pending. If the block throws, this line is never reached and the
            // row keeps its delay.
            attachPoint(jobId, owner)
        }
    }

    /** Дописывает свежую точку к отметке в очереди и будит отправку. */
    private suspend fun attachPoint(jobId: String, owner: String) {
        val point = location.point(now())
        // Строки уже может не быть — тогда только будим отправку.
        dao.job(jobId)?.let { row ->
            val next = point?.lat?.let { withPoint(row.payload, row.kind, point) }
            // Точку дождались — отметку больше не придерживаем.
            dao.enqueue(row.copy(payload = next ?: row.payload, nextAttemptAt = 0L))
        }
        outbox.kick(owner)
    }

    /** Полезка отметки вида [kind] с этой точкой, или null для других видов. */
    private fun withPoint(payload: String, kind: String, point: DutyPoint): String? {
        // The point is serialized once and shared by every branch.
        val storedPoint = stored(point)
        val json = ApiClient.json
        return when (kind) {
            "duty.check_in" -> json.encodeToString(
                OutboxPayload.serializer(),
                json.decodeFromString<OutboxPayload.DutyCheckIn>(payload).copy(point = storedPoint),
            )
            "duty.confirm" -> json.encodeToString(
                OutboxPayload.serializer(),
                json.decodeFromString<OutboxPayload.DutyConfirm>(payload).copy(point = storedPoint),
            )
            "duty.check_out" -> json.encodeToString(
                OutboxPayload.serializer(),
                json.decodeFromString<OutboxPayload.DutyCheckOut>(payload).copy(point = storedPoint),
            )
            "duty.patrol" -> json.encodeToString(
                OutboxPayload.serializer(),
                json.decodeFromString<OutboxPayload.DutyPatrolMark>(payload).copy(point = storedPoint),
            )
            // Остальные виды оставляем как есть.
            else -> null
        }
    }

    private suspend fun enqueue(
        owner: String,
        jobId: String,
        now: Long,
        payload: OutboxPayload,
        attachment: String? = null,
    ) {
        dao.enqueue(
            OutboxRow(
                id = jobId,
                ownerId = owner,
                kind = payload.kind,
                payload = ApiClient.json.encodeToString(OutboxPayload.serializer(), payload),
                createdAt = now,
                nextAttemptAt = now + POINT_BUDGET_MS,
                attachName = attachment,
            ),
        )
    }

    /** Кладёт фото в [cacheDir]; имя файла или null, если записать не вышло. */
    private fun saveAttachment(jobId: String, photo: ByteArray): String? = runCatching {
        cacheDir.mkdirs()
        // The file name comes from jobId, so each mark gets its own file.
        val fileName = "duty-$jobId.jpg"
        File(cacheDir, fileName).writeBytes(photo)
        fileName
    }.getOrNull()

    /**
     * Приход и уход, ещё стоящие в очереди. Читаем по времени постановки,
     * так что берётся последний приход.
     */
    private suspend fun queuedDuty(owner: String): QueuedDuty {
        var checkIn: PendingCheckIn? = null
        var hasCheckOut = false
        // Rows are read oldest first, so a later check-in overwrites an earlier one. Rows whose
        // payload fails to parse are skipped.
        for (job in dao.allJobs(owner).sortedBy { it.createdAt }) {
            when (job.kind) {
                "duty.check_in" -> runCatching {
                    ApiClient.json.decodeFromString<OutboxPayload.DutyCheckIn>(job.payload)
                }.getOrNull()?.let {
                    checkIn = PendingCheckIn(it, job.createdAt)
                    // Уход до этого прихода закрывал прошлую смену, не эту.
                    hasCheckOut = false
                }
                "duty.check_out" -> hasCheckOut = true
                else -> Unit
            }
        }
        return QueuedDuty(checkIn, hasCheckOut)
    }

    private data class PendingCheckIn(val payload: OutboxPayload.DutyCheckIn, val createdAt: Long)

    private data class QueuedDuty(val checkIn: PendingCheckIn?, val hasCheckOut: Boolean)

    private companion object {
        /** Столько отметка придерживается в очереди, ожидая точку с GPS. */
        const val POINT_BUDGET_MS = 8_000L

        /** Сколько держим баннер «отметка сохранена» перед автоскрытием. */
        const val TOAST_MS = 4_000L
    }
}
