package agency.uxcode.bark.calls

import agency.uxcode.bark.net.BarkError
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Состояние звонка: стадия, опрос сервера, медиа и таймер разговора.
 *
 * Звук и уведомления — в [agency.uxcode.bark.calls.CallAttention].
 */
class CallCenter(
    private val media: CallMediaEngine = MockCallMediaEngine(),
    private val scope: CoroutineScope,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val sounds: CallSounds = SilentCallSounds,
    /** Кто мы; `null` — неизвестно. Нужен, чтобы не принять свой же исходящий за входящий. */
    private val myUserId: () -> String? = { null },
    private val appVisible: () -> Boolean = { true },
) {
    /** Стадия звонка. */
    sealed interface Stage {
        /** Звонок, к которому относится стадия; у [Idle] и [Ended] — `null`. */
        val call: CallOut?
            get() = when (this) {
                is Outgoing -> звонок
                is Incoming -> звонок
                is Connecting -> звонок
                is Live -> звонок
                is Ended, is Idle -> null
            }

        val showsScreen: Boolean
            get() = this !is Idle

        /**
         * Connecting counts as ringing, so it uses the fast 400 ms poll.
         */
        val isRinging: Boolean
            get() = this is Outgoing || this is Incoming || this is Connecting

        /** Мы звоним, ответа ещё нет. */
        data class Outgoing(val звонок: CallOut) : Stage

        /** Звонят нам. */
        data class Incoming(val звонок: CallOut) : Stage

        /** Поднимаем медиа. */
        data class Connecting(val звонок: CallOut) : Stage

        /** Разговор идёт. */
        data class Live(val звонок: CallOut) : Stage

        /** Звонок окончен, итог ещё на экране. */
        data class Ended(
            val reason: CallEnding,
            val seconds: Int,
            val звонок: CallOut? = null,
            /** Звонили мы. */
            val outgoing: Boolean = false,
        ) : Stage

        data object Idle : Stage
    }

    var stage: Stage by mutableStateOf(Stage.Idle)
        private set

    var participants: List<CallParticipant> by mutableStateOf(emptyList())
        internal set

    var seconds by mutableStateOf(0)
        private set

    /** `null` — ещё не загружены. */
    var capabilities: CallCapabilities? by mutableStateOf(null)
        private set

    var problem: CallProblem? by mutableStateOf(null)
        private set

    var isMuted by mutableStateOf(false)
        private set

    var isCameraOn by mutableStateOf(false)
        private set

    /** Стартуем на громкой. */
    var isLoudspeaker by mutableStateOf(true)
        private set

    private val attention = CallAttention(sounds, appVisible)

    var onIncomingShown: ((CallOut) -> Unit)? by attention::onIncomingShown

    var onIncomingEnded: ((String) -> Unit)? by attention::onIncomingEnded

    /** Звонки, уже обработанные локально: входящими они больше не показываются. */
    private val закрытые: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val isOutgoing: Boolean get() = stage.isOutgoing(япозвонил)

    val displayName: String get() = stage.displayName(япозвонил)

    // MARK: Старт

    /** Загружает возможности один раз; при ошибке — [CallCapabilities.NONE] без сохранения. */
    suspend fun loadCapabilities(): CallCapabilities {
        // A cached value is reused. Only a successful load is stored.
        capabilities?.let { return it }
        val loaded = try {
            CallsService.capabilities()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return CallCapabilities.NONE
        }
        capabilities = loaded
        return loaded
    }

    fun canCall(kind: CallKind): Boolean {
        val caps = capabilities ?: return false
        return if (kind == CallKind.VIDEO) caps.video else caps.audio
    }

    /**
     * Позвонить. Возвращает проблему для экрана или `null`.
     * Второй вызов не идёт, пока первый не вернулся.
     */
    suspend fun call(chatId: String, kind: CallKind): CallProblem? {
        if (!canCall(kind)) return null
        if (stage !is Stage.Idle) return null

        // Only one call() may be between here and the finally block at a time. A second caller
        // that arrives while the server request is pending gets null, not a problem.
        if (!начинаем.compareAndSet(false, true)) return null
        problem = null
        try {
            val out = CallsService.start(chatId, kind)
            // Пока ждали сервер, стадия сменилась: созданный звонок сразу завершаем.
            if (stage !is Stage.Idle) {
                runCatching { CallsService.end(out.id) }
                return null
            }
            CallTrail.record(CallTrail.Step.CREATED, out.id)
            // This is set before moveTo so that attention and isOutgoing already see an outgoing
            // call when the stage changes.
            япозвонил = true
            isCameraOn = kind.isVideo
            moveTo(Stage.Outgoing(out))
            CallTrail.record(CallTrail.Step.RINGING, out.id)
            // Participants are already collected while ringing out.
            следитьЗаКомнатой()

            // Не ждать следующего тика.
            wake()
            return null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return CallProblem.from(e, again = "Позвоните ещё раз").also {
                problem = it
            }
        } finally {
            начинаем.set(false)
        }
    }

    /** Снова позвонить в чат только что завершившегося звонка. */
    suspend fun redial(): CallProblem? {
        val out = (stage as? Stage.Ended)?.звонок ?: return null
        // An unknown kind is redialled as audio.
        val kind = CallKind.of(out.kind) ?: CallKind.AUDIO
        dismissEnded()
        return call(out.chat_id, kind)
    }

    /** Принять входящий. */
    suspend fun accept() {
        val out = (stage as? Stage.Incoming)?.звонок ?: return
        problem = null
        CallTrail.record(CallTrail.Step.ACCEPTED, out.id)
        moveTo(Stage.Connecting(out))
        присоединиться(out, пропуск = null, входящий = true)
    }

    /** Отклонить. Сразу, до ответа сервера. */
    suspend fun decline() {
        val out = (stage as? Stage.Incoming)?.звонок ?: return
        // The id is marked closed before going Idle, so the next poll does not show the call again
        // as incoming.
        закрытые += out.id
        moveTo(Stage.Idle)
        // Idle takes the call screen, and the scope this runs in, away; the decline still goes out.
        withContext(NonCancellable) { runCatching { CallsService.decline(out.id) } }
    }

    /** Положить трубку или отменить звонок. */
    suspend fun hangUp(reason: CallEnding = CallEnding.FINISHED) {
        val out = stage.call ?: return
        // The id is marked closed first, so a poll that runs during the suspending calls below
        // does not bring the call back.
        закрытые += out.id

        // Hanging up while still ringing out shows no Ended summary.
        if (stage is Stage.Outgoing) {
            // Медиа ещё не поднимали — просто возвращаемся в покой.
            moveTo(Stage.Idle)
        } else {
            media.leave()
            завершить(reason, out)
        }
        withContext(NonCancellable) { runCatching { CallsService.end(out.id) } }
    }

    // MARK: Комната

    suspend fun toggleMute() {
        isMuted = !isMuted
        // The microphone is on exactly when not muted.
        media.setMicrophone(!isMuted)
    }

    suspend fun toggleCamera() {
        isCameraOn = !isCameraOn
        media.setCamera(isCameraOn)
    }

    suspend fun toggleLoudspeaker() {
        isLoudspeaker = !isLoudspeaker
        media.setLoudspeaker(isLoudspeaker)
    }

    fun permissionRefused(video: Boolean) {
        problem = CallProblem.microphoneRefused(video)
    }

    // MARK: Приём

    /**
     * Открыт звонок из уведомления. Если он уже завершён, возвращает чат,
     * куда переходить; иначе будит опрос и возвращает `null`.
     */
    suspend fun openFromNotification(callId: String): String? {
        val out = runCatching { CallsService.one(callId) }.getOrNull()
        // If the call cannot be fetched, the poll is woken instead of navigating away.
        if (out != null && out.status == "ended") return out.chat_id
        wake()
        return null
    }

    // MARK: Опрос

    private val замокОпроса = Mutex()

    /** Будит опрос раньше срока. */
    internal val разбудить = Channel<Unit>(Channel.CONFLATED)

    /** Защита от повторного старта звонка. */
    private val начинаем = AtomicBoolean(false)

    private var опрос: Job? = null
    private var часы: Job? = null
    private var комната: Job? = null
    private var автоЗакрытие: Job? = null

    @Volatile
    private var началось: Long? = null

    /** Когда началась текущая исходящая или входящая стадия. */
    @Volatile
    private var этапС: Long = 0

    /** Звонили мы. */
    @Volatile
    private var япозвонил: Boolean = false

    fun listen() {
        // A second call does nothing while polling is running.
        if (опрос != null) return
        опрос = scope.launch {
            while (isActive) {
                tick()
                // The conflated channel merges several wake() calls into one early tick. Without a
                // wake, the loop waits the full step.
                withTimeoutOrNull(шаг()) { разбудить.receive() }
            }
        }
    }

    fun stopListening() {
        опрос?.cancel()
        опрос = null
    }

    /** Запустить тик сейчас: через опрос, если он идёт, иначе отдельно. */
    fun wake() {
        // Without a running poll the tick is launched on its own. The mutex still serialises it
        // with other ticks.
        if (опрос != null) {
            разбудить.trySend(Unit)
        } else {
            scope.launch { tick() }
        }
    }

    fun onVisibilityChanged() {
        attention.visibilityChanged(stage)
    }

    /** Пауза между тиками опроса, мс. */
    private fun шаг(): Long {
        // With no capabilities the step is 15 s, so a failed load is retried slowly. Live polls
        // every 1.5 s, ringing (including Connecting) every 400 ms, and anything else every 4 s.
        if (capabilities == null) return 15_000
        if (stage is Stage.Live) return 1_500
        if (stage.isRinging) return 400
        return 4_000
    }

    /** Один круг опроса. */
    suspend fun tick() = замокОпроса.withLock {
        // On failure loadCapabilities does not store anything, so capabilities stays null and the
        // next tick tries again.
        if (capabilities == null) loadCapabilities()
        if (capabilities?.isAvailable != true) return@withLock

        val list = try {
            CallsService.active()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            безОтвета()
            return@withLock
        }
        разобрать(list)
    }

    private suspend fun разобрать(список: List<CallOut>) {
        val pinned = stage.call
        if (pinned != null) {
            val свежий = список.firstOrNull { it.id == pinned.id }
            // A call that is no longer among the active ones is treated as ended on the server.
            if (свежий == null) {
                исчез(pinned)
                return
            }
            when (val stage = stage) {
                is Stage.Outgoing -> if (свежий.status == "live") {
                    соединитьИсходящий(свежий)
                }
                is Stage.Incoming -> moveTo(Stage.Incoming(свежий))
                is Stage.Connecting, is Stage.Live, is Stage.Idle, is Stage.Ended -> Unit
            }
            return
        }

        // Свободны: первый не закрытый звонок, кроме своего ждущего исходящего.
        val входящий = список.firstOrNull {
            // Calls handled locally are skipped, and so is our own ringing call. If myUserId
            // returns null, the own-call check is always false.
            it.id !in закрытые && !этоМойЖдущий(it)
        } ?: return

        // A new incoming call replaces a summary still on screen.
        if (stage is Stage.Ended) dismissEnded()
        if (stage !is Stage.Idle) return

        япозвонил = false
        moveTo(Stage.Incoming(входящий))
        CallTrail.record(CallTrail.Step.INCOMING, входящий.id)
    }

    /** Наш собственный звонок, который ещё звонит. */
    private fun этоМойЖдущий(звонок: CallOut): Boolean =
        myUserId()?.let { звонок.from_user_id == it && звонок.status == "ringing" } == true

    /** Звонок пропал из списка активных на сервере. */
    private suspend fun исчез(звонок: CallOut) {
        when (stage) {
            is Stage.Outgoing -> завершить(CallEnding.UNANSWERED, звонок)
            is Stage.Incoming -> завершить(CallEnding.MISSED, звонок)
            is Stage.Connecting, is Stage.Live -> {
                media.leave()
                завершить(CallEnding.FINISHED, звонок)
            }
            is Stage.Idle, is Stage.Ended -> Unit
        }
    }

    /** Сервер не ответил: звонящий звонок старше 70 секунд завершаем. */
    private suspend fun безОтвета() {
        // This runs only when the active list could not be fetched. This timestamp is set only on
        // entering Outgoing or Incoming, and every other stage falls through to Unit below.
        if (now() - этапС < 70_000L) return
        val звонок = stage.call ?: return
        when (stage) {
            is Stage.Outgoing -> {
                закрытые += звонок.id
                завершить(CallEnding.UNANSWERED, звонок)
                runCatching { CallsService.end(звонок.id) }
            }
            is Stage.Incoming -> {
                завершить(CallEnding.MISSED, звонок)
            }
            is Stage.Idle, is Stage.Connecting, is Stage.Live, is Stage.Ended -> Unit
        }
    }

    /** Наш исходящий приняли: поднимаем медиа с пропуском из ответа сервера. */
    private suspend fun соединитьИсходящий(свежий: CallOut) {
        moveTo(Stage.Connecting(свежий))
        присоединиться(свежий, пропуск = свежий.pass, входящий = false)
    }

    /** Поднять медиа; разговор начинается, только когда медиа подключилось. */
    private suspend fun присоединиться(звонок: CallOut, пропуск: CallPass?, входящий: Boolean) {
        val id = звонок.id
        try {
            val берём = пропуск ?: CallsService.accept(id)

            // Пока ждали, стадия ушла к другому звонку.
            if (stage.call?.id != id) return

            CallTrail.record(CallTrail.Step.PASS, id)
            val video = CallKind.of(звонок.kind) == CallKind.VIDEO
            media.join(берём.url, берём.room, берём.token, video)

            // join can take a while. If the stage moved on during it, the room that was just
            // joined is left again.
            if (stage.call?.id == id) {
                CallTrail.record(CallTrail.Step.JOINED, id)
                начатьРазговор(звонок)
            } else {
                media.leave()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (stage.call?.id != id) return

            val barkError = e as? BarkError

            // Постоянная ошибка: проверяем, не завершён ли звонок на сервере.
            if (barkError?.kind == BarkError.Kind.PERMANENT) {
                // If the lookup itself fails, a 404 error counts as the call having ended. Any
                // other failure leaves the call to the handling below.
                val погиб = runCatching {
                    CallsService.one(id).status == "ended"
                }.getOrElse { it is BarkError && it.httpStatus == 404 }
                if (погиб) {
                    media.leave()
                    закрытые += id
                    завершить(CallEnding.FINISHED, звонок)
                    return
                }
            }

            // Временная ошибка при приёме: возвращаемся к входящему, можно принять снова.
            if (входящий && barkError?.kind == BarkError.Kind.TRANSIENT) {
                problem = CallProblem.from(e, again = "Нажмите «Принять» ещё раз")
                moveTo(Stage.Incoming(звонок))
                return
            }

            problem = CallProblem.from(e, again = "Позвоните ещё раз")
            media.leave()
            закрытые += id
            завершить(CallEnding.FAILED, звонок)
            runCatching { CallsService.end(id) }
        }
    }

    private fun начатьРазговор(звонок: CallOut) {
        moveTo(Stage.Live(звонок))
        началось = now()
        seconds = 0
        CallTrail.record(CallTrail.Step.MEDIA, звонок.id)

        следитьЗаКомнатой()

        // The previous clock is cancelled so that two loops never write seconds.
        часы?.cancel()
        часы = scope.launch {
            while (isActive) {
                delay(1_000)
                // A null start means the call was finished, and the loop stops even if cancel has
                // not taken effect yet.
                val wasAt = началось ?: break
                // Elapsed time comes from the clock, not from counting loops, so late wakeups do
                // not drift. Starting at 10_000 ms with now at 72_500 ms gives 62 seconds.
                seconds = ((now() - wasAt) / 1000L).toInt()
            }
        }
    }

    private fun следитьЗаКомнатой() {
        комната?.cancel()
        комната = scope.launch {
            media.participants.collect { participants = it }
        }
    }

    private fun завершить(reason: CallEnding, звонок: CallOut) {
        CallTrail.record(CallTrail.Step.ENDED, звонок.id)

        закрытые += звонок.id

        часы?.cancel()
        часы = null
        комната?.cancel()
        комната = null
        participants = emptyList()

        // These are read before началось is cleared, so the summary keeps the direction and the
        // final duration.
        val outgoing = япозвонил
        val totalSeconds = seconds
        началось = null

        val итог = Stage.Ended(reason, totalSeconds, звонок, outgoing)
        moveTo(итог)

        // Пропущенный входящий закрывается сам через три секунды.
        автоЗакрытие?.cancel()
        // Only a missed incoming call closes by itself. Every other ending stays until
        // dismissEnded.
        if (reason == CallEnding.MISSED && !outgoing) {
            автоЗакрытие = scope.launch {
                delay(3_000)
                // This compares by identity, not by equals. If the user redials or dismisses
                // within three seconds, the stage is a different object and is left alone, even if
                // an equal Ended data instance is current.
                if (stage === итог) dismissEnded()
            }
        }
    }

    fun dismissEnded() {
        if (stage !is Stage.Ended) return
        автоЗакрытие?.cancel()
        автоЗакрытие = null
        moveTo(Stage.Idle)
        seconds = 0
        problem = null
    }

    /** Смена стадии; сообщает о переходе в [attention]. */
    private fun moveTo(новый: Stage) {
        val prev = stage
        stage = новый

        // Отсчёт ожидания начинается заново только для другого звонка.
        if (новый is Stage.Outgoing || новый is Stage.Incoming) {
            // The wait clock restarts only when the call id changes. Refreshing Incoming with
            // fresh data, or going back to Incoming after a failed accept, keeps the original
            // start time for the 70-second limit.
            if (prev.call?.id != новый.call?.id) этапС = now()
        }

        attention.moved(prev, новый)
    }

    /** Сбросить всё состояние и выйти из комнаты. */
    fun clear() {
        stopListening()
        часы?.cancel()
        комната?.cancel()
        автоЗакрытие?.cancel()

        // clear() does not suspend, so leaving the room runs in its own coroutine.
        scope.launch { media.leave() }

        moveTo(Stage.Idle)
        participants = emptyList()
        seconds = 0
        закрытые.clear()
        capabilities = null
        problem = null
        япозвонил = false
    }

    // MARK: Превью

    /** Выставить любое состояние напрямую, минуя сервер и медиа. */
    fun stand(
        stage: Stage,
        participants: List<CallParticipant> = emptyList(),
        seconds: Int = 0,
        muted: Boolean = false,
        camera: Boolean = false,
        problem: CallProblem? = null,
    ) {
        this.stage = stage
        this.participants = participants
        this.seconds = seconds
        isMuted = muted
        isCameraOn = camera
        this.problem = problem
        // Preview states always report audio and video as available.
        capabilities = CallCapabilities(true, true, 10)
    }
}
