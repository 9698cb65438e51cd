package agency.uxcode.bark.app

import agency.uxcode.bark.diag.DiagLog
import agency.uxcode.bark.net.BarkError
import agency.uxcode.bark.net.DeviceIn
import agency.uxcode.bark.net.DeviceOut
import agency.uxcode.bark.net.DevicesService
import agency.uxcode.bark.push.PushToken
import agency.uxcode.bark.push.PushTokenSource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Регистратор адреса уведомлений на сервере: отправляет адрес, когда это
 * нужно, и помнит, что уже отправлено.
 */
class PushRegistrar(
    private val memory: MetaMemory,
    private val appVersion: String,
    private val deviceName: String,
    private val source: PushTokenSource,
    /** id владельца, либо null, если вход не выполнен. */
    private val ownerId: () -> String?,
    /** Разрешены ли уведомления. */
    private val mayNotify: () -> Boolean,
    /** Скоуп, в котором запускаются [wake] и [tokenChanged]. */
    private val scope: CoroutineScope,
    private val register: suspend (DeviceIn) -> DeviceOut = { DevicesService.register(it) },
    private val unregister: suspend (String) -> Unit = { DevicesService.forget(it) },
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val замок = Mutex()

    /** Что уже отправлено, либо null, если адреса в памяти нет. */
    suspend fun lastSent(): Sent? {
        // forget() clears by writing "", so a blank address counts as nothing sent.
        val address = memory.get(КЛЮЧ)?.takeIf { it.isNotBlank() } ?: return null
        return Sent(
            address = address,
            owner = memory.get(ХОЗЯИН).orEmpty(),
            version = memory.get(ВЕРСИЯ).orEmpty(),
            at = memory.get(КОГДА)?.toLongOrNull() ?: 0L,
            deviceId = memory.get(СТРОКА)?.takeIf { it.isNotBlank() },
        )
    }

    /** [ensure] в фоне, без ответа. */
    fun wake() {
        безПаденияПриложения { ensure() }
    }

    /** Адрес сменился — отправить новый. */
    fun tokenChanged(token: String) {
        безПаденияПриложения { ensure(force = false, tokenHint = token) }
    }

    /**
     * Запускает заход в [scope]; ошибки, кроме отмены, только пишутся в журнал.
     */
    private fun безПаденияПриложения(заход: suspend () -> Unit) {
        scope.launch {
            try {
                заход()
            } catch (e: CancellationException) {
                // Rethrown so that cancelling scope still stops the launched coroutine.
                throw e
            } catch (e: Exception) {
                DiagLog.write("[Уведомления] заход не удался: ${e.javaClass.simpleName}")
            }
        }
    }

    /**
     * [force] — отправить, даже если память говорит, что всё уже отправлено.
     *
     * [tokenHint] — только что полученный адрес; короче восьми знаков он не
     * принимается, и тогда адрес берётся у [source].
     */
    suspend fun ensure(force: Boolean = false, tokenHint: String? = null): Outcome = замок.withLock {
        // The whole call holds the mutex, so overlapping wake() and tokenChanged() calls cannot
        // register the same address twice.
        val owner = ownerId() ?: return@withLock Outcome.NotSignedIn
        if (!mayNotify()) return@withLock Outcome.NotAllowed

        // A hint shorter than 8 characters is ignored, not rejected, and the address comes from
        // source instead.
        val address = tokenHint?.takeIf { it.length >= МИНИМУМ } ?: when (val tok = source.token()) {
            is PushToken.Ready -> tok.value
            else -> return@withLock Outcome.NoAddress(tok)
        }
        // This check covers an address from source, since only the hint was length-checked above.
        if (address.length < МИНИМУМ) return@withLock Outcome.NoAddress(PushToken.Failed("короткий"))

        val reason = decide(lastSent(), address, owner, appVersion, now(), force)
            ?: return@withLock Outcome.UpToDate
        val sent = try {
            register(DeviceIn("android", address, appVersion, deviceName))
        } catch (e: CancellationException) {
            // Отмену не глотаем.
            throw e
        } catch (e: Exception) {
            // Anything that is not a BarkError is reported as code "unexpected".
            val err = e as? BarkError
                ?: BarkError("unexpected", "адрес не отправился")
            DiagLog.write("[Уведомления] адрес не отправлен ($reason): ${err.code}")
            return@withLock Outcome.Failed(err)
        }
        // Memory is written only after a successful register, so a failed attempt keeps the old
        // record and the next call retries.
        memory.put(КЛЮЧ, address)
        memory.put(ХОЗЯИН, owner)
        memory.put(ВЕРСИЯ, appVersion)
        memory.put(КОГДА, now().toString())
        memory.put(СТРОКА, sent.id)
        DiagLog.write("[Уведомления] адрес отправлен ($reason)")
        Outcome.Sent(reason, sent)
    }

    /**
     * Снимает адрес с сервера (неудача не мешает) и очищает всё, что о нём
     * запомнено.
     */
    suspend fun forget() {
        val address = memory.get(КЛЮЧ)
        if (address.isNullOrBlank()) return
        // A failed unregister is ignored, and local memory is cleared anyway.
        runCatching { unregister(address) }
        // Fields are overwritten with "" rather than removed, and lastSent() then returns null.
        listOf(КЛЮЧ, ХОЗЯИН, ВЕРСИЯ, КОГДА, СТРОКА).forEach { memory.put(it, "") }
    }

    data class Sent(
        val address: String,
        val owner: String,
        val version: String,
        val at: Long,
        val deviceId: String?,
    )

    /** Чем закончился заход. */
    sealed interface Outcome {
        /** Владельца нет. */
        data object NotSignedIn : Outcome

        /** Адреса нет. */
        data class NoAddress(val token: PushToken) : Outcome

        /** Уведомления не разрешены. */
        data object NotAllowed : Outcome

        /** Отправлять ничего не пришлось. */
        data object UpToDate : Outcome

        data class Sent(val reason: Reason, val device: DeviceOut) : Outcome

        /** Адрес отправить не удалось. */
        data class Failed(val error: BarkError) : Outcome
    }

    /** Почему адрес отправляется. */
    enum class Reason { FIRST, NEW_ADDRESS, NEW_OWNER, NEW_VERSION, DAILY, FORCED }

    companion object {
        const val СУТКИ_МС = 24 * 60 * 60 * 1000L
        const val ВЕРСИЯ = "push_version"
        const val КОГДА = "push_sent_at"

        /** Минимальная длина адреса. */
        const val МИНИМУМ = 8

        const val СТРОКА = "push_device_id"

        const val ХОЗЯИН = "push_owner"

        const val КЛЮЧ = "push_token"

        /**
         * Почему отправлять адрес сейчас, либо null, если отправлять не нужно.
         * Повторно тот же адрес шлётся раз в сутки или если часы ушли назад.
         */
        fun decide(
            было: Sent?,
            адрес: String,
            хозяин: String,
            версия: String,
            сейчас: Long,
            принудительно: Boolean = false,
        ): Reason? {
            // Forcing wins over every stored field, including an empty memory.
            if (принудительно) return Reason.FORCED
            val p = было ?: return Reason.FIRST
            if (p.address != адрес) return Reason.NEW_ADDRESS
            if (p.owner != хозяин) return Reason.NEW_OWNER
            if (p.version != версия) return Reason.NEW_VERSION
            // The same address, owner and version are resent only after a full day. If the stored
            // time is ahead of now, the clock went back, so it resends. Example: sent at 1_000 and
            // now is 86_400_999 gives null. One millisecond later it gives DAILY. A missing time
            // reads as 0.
            if (p.at <= сейчас && сейчас - p.at < СУТКИ_МС) return null
            return Reason.DAILY
        }
    }
}
