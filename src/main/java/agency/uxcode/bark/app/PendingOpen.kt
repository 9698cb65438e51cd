package agency.uxcode.bark.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Одноразовый фокус: какой чат или звонок открыть при следующем чтении, плюс
 * код невостребованного приглашения. Записи делают [openChat]/[openCall],
 * об изменении сообщает [changes].
 */
object PendingOpen {
    @Volatile var chatId: String? = null; private set
    @Volatile var callId: String? = null; private set
    /** Код приглашения; забирается один раз через [takeInvite]. */
    var inviteCode: String? by mutableStateOf(null)

    /**
     * Writing one kind of focus clears the other, so at most one is pending. It also restarts the
     * freshness window.
     */
    fun openChat(id: String) { chatId = id; callId = null; отмечено = сейчас(); changes++ }
    fun openCall(id: String) { callId = id; chatId = null; отмечено = сейчас(); changes++ }
    fun takeInvite(): String? = inviteCode.also { inviteCode = null }

    /**
     * Куда вести: при идущем звонке фокус звонка сбрасывается и ничего не
     * открывается; поверх просьбы — ничего. Иначе свежий чат, а если его нет —
     * свежий звонок, переведённый в чат через [звонокВЧат].
     */
    suspend fun target(
        идётЗвонок: Boolean,
        поверхПросьба: Boolean,
        звонокВЧат: suspend (String) -> String?,
    ): String? {
        // An ongoing call discards the pending call focus but leaves any chat focus in place.
        if (идётЗвонок) { takeCall(); return null }
        if (поверхПросьба) return null
        take()?.let { return it }
        val call = takeCall() ?: return null
        return звонокВЧат(call)
    }

    fun take(): String? {
        // Freshness is read before clearing. A stale id is still consumed, so it is never returned
        // later.
        val id = chatId; val fresh = свежее(); chatId = null
        return id?.takeIf { fresh }
    }

    fun takeCall(): String? {
        val id = callId; val fresh = свежее(); callId = null
        return id?.takeIf { fresh }
    }

    /** Момент записи фокуса, а не чтения. */
    @Volatile private var отмечено = 0L

    /** Источник текущего времени; подменяемый. */
    @Volatile var сейчас: () -> Long = System::currentTimeMillis

    /** Счётчик записей фокуса. */
    var changes by mutableIntStateOf(0); private set
    /**
     * With СРОК_МС = 600000 ms (10 minutes), age 600000 is still fresh. A negative age, from a
     * clock set back, counts as stale.
     */
    private fun свежее(): Boolean { val age = сейчас() - отмечено; return age in 0..СРОК_МС }
    fun clear() { chatId = null; callId = null }
    /** Сколько фокус остаётся свежим после записи. */
    const val СРОК_МС = 10 * 60 * 1_000L
}
