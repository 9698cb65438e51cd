package agency.uxcode.bark.outbox

import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.data.OutboxRow
import agency.uxcode.bark.data.OutboxState
import agency.uxcode.bark.net.BarkError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Очередь исходящего: строки [OutboxRow] лежат в `outbox_job` и по одной уходят в [settle]
 * (обычно [OutboxPerformer.perform]).
 *
 * - [OutboxOutcome.Done] — строка снимается с очереди;
 * - [OutboxOutcome.Progress] — пройденная стадия записывается, строка идёт снова;
 * - [OutboxOutcome.Refused] с временной ошибкой — попытка откладывается, [waitingReason]
 *   говорит, почему ждём; с постоянной — строка остаётся FAILED до [retryNow] или [cancel].
 */
class OutboxService(
    private val dao: MoneyDao,
    private val scope: CoroutineScope,
    private val settle: suspend (OutboxRow) -> OutboxOutcome,
    private val isOnline: () -> Boolean,
) {
    private val reason = MutableStateFlow<BarkError.Unreachable?>(null)

    /** Почему очередь ждёт: сервер недоступен. null — не ждёт. */
    val waitingReason: StateFlow<BarkError.Unreachable?> = reason.asStateFlow()

    /** Один проход по очереди за раз. */
    private val pass = Mutex()

    /** Выбор строки в полёт и снятие строки идут по одному. */
    private val claim = Mutex()

    /** Строка, которая сейчас в полёте; её не снять. */
    @Volatile
    private var inFlight: String? = null

    /** Кладёт строку в очередь и будит отправку. */
    suspend fun enqueue(row: OutboxRow) {
        dao.enqueue(row)
        kick(row.ownerId)
    }

    /** Запуск очереди хозяина (экран денег открыт). */
    fun start(ownerId: String) = kick(ownerId)

    /** Будит отправку; без сети ждёт следующего пинка. */
    fun kick(ownerId: String) {
        if (!isOnline()) return
        scope.launch { drain(ownerId) }
    }

    /** Сколько строк хозяина ещё не доехало. */
    fun pendingCount(ownerId: String): Flow<Int> = dao.pendingCountFlow(ownerId)

    /** Снимает строку с очереди. false — строка уже уходит на сервер. */
    suspend fun cancel(id: String): Boolean {
        claim.withLock {
            if (inFlight == id) return false
            dao.removeJob(id)
        }
        return true
    }

    /** Повторить сейчас: строка снова в очереди без задержки. */
    suspend fun retryNow(id: String) {
        val row = dao.job(id) ?: return
        dao.enqueue(row.copy(state = OutboxState.QUEUED, nextAttemptAt = 0))
        kick(row.ownerId)
    }

    private suspend fun drain(ownerId: String) = pass.withLock {
        while (true) {
            val now = System.currentTimeMillis()
            val row = claim.withLock {
                dao.nextDueJob(ownerId, now)?.also { inFlight = it.id }
            } ?: break
            val outcome = try {
                settle(row)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Не разобранное исполнителем — постоянный отказ этой строки.
                OutboxOutcome.Refused(BarkError("unexpected", e.message ?: e.javaClass.simpleName))
            } finally {
                inFlight = null
            }
            // Снятую за время полёта строку обратно не пишем.
            if (outcome !is OutboxOutcome.Done && dao.job(row.id) == null) continue
            when (outcome) {
                is OutboxOutcome.Done -> {
                    dao.removeJob(row.id)
                    reason.value = null
                }
                is OutboxOutcome.Progress -> {
                    reason.value = null
                    dao.enqueue(row.copy(state = OutboxState.QUEUED, progress = outcome.progress))
                }
                is OutboxOutcome.Refused -> {
                    val error = outcome.error
                    val failed = row.copy(
                        attempts = row.attempts + 1,
                        lastErrorCode = error.code,
                        lastErrorText = error.humanText,
                    )
                    if (error.kind == BarkError.Kind.PERMANENT) {
                        dao.enqueue(failed.copy(state = OutboxState.FAILED, nextAttemptAt = Long.MAX_VALUE))
                    } else {
                        // Временный отказ: ждём и пробуем позже, остальное не трогаем.
                        val wait = backoff(row.attempts)
                        dao.enqueue(failed.copy(state = OutboxState.QUEUED, nextAttemptAt = now + wait))
                        reason.value = error.unreachable
                        scope.launch {
                            delay(wait)
                            kick(ownerId)
                        }
                        break
                    }
                }
            }
        }
    }

    /** 5 с, 10 с, 20 с … не дольше 10 минут. */
    private fun backoff(attempts: Int): Long =
        (5_000L shl attempts.coerceIn(0, 7)).coerceAtMost(10 * 60_000L)
}
