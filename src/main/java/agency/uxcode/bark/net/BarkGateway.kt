package agency.uxcode.bark.net

import kotlin.math.min
import kotlin.math.pow
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The realtime link.
 *
 * Connects to /api/v1/realtime and *listens*: every frame the server
 * sends is parsed and re-emitted as a [GatewaySignal].
 *
 *  1. NOT OPTIMISTIC. [isConnected] only becomes true once the server
 *     says hello, and goes false the moment the socket is gone.
 *
 *  2. ONE LOOP. There is one run() loop. It opens a socket, listens
 *     until that socket dies, waits, and goes around again.
 *
 * The socket factory and the access token are injected, so the class
 * has no Android dependencies.
 */
class BarkGateway(
    private val scope: CoroutineScope,
    private val socketFactory: GatewaySocketFactory,
    private val accessToken: suspend () -> String?,
) {
    /**
     * Emitting never suspends. Past 8 buffered signals, a slow collector loses the oldest ones,
     * and with no collector the signals are not kept.
     */
    private val _signals = MutableSharedFlow<GatewaySignal>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** Signals parsed from the server's frames. */
    val signals: SharedFlow<GatewaySignal> = _signals

    @Volatile
    var isConnected: Boolean = false
        private set

    private var isWanted = false
    private var loop: Job? = null
    private var socket: GatewaySocket? = null
    private var attempts = 0

    /** Idempotent: a second call while wanted is a no-op. */
    fun connect() {
        if (isWanted) return
        isWanted = true
        attempts = 0
        loop = scope.launch { run() }
    }

    /** Tears the link down and stops the loop. */
    fun disconnect() {
        isWanted = false
        loop?.cancel()
        loop = null
        closeSocket()
    }

    /**
     * Dials at once instead of waiting out the current backoff, but
     * only if a link is wanted and not up. Unlike [connect] this
     * restarts the loop.
     */
    fun wakeUp() {
        if (!isWanted || isConnected) return
        attempts = 0
        loop?.cancel()
        loop = scope.launch { run() }
    }

    private suspend fun run() {
        var refusals = 0
        while (isWanted && scope.isActive) {
            when (session()) {
                Outcome.REVOKED -> { _signals.emit(GatewaySignal.Revoked); isWanted = false; return }
                Outcome.REFUSED -> {
                    // The first refusal only retries after the backoff; a second refusal in the
                    // same run() emits Revoked and stops. The count is local, so wakeUp() starts
                    // it over.
                    if (refusals++ > 0) { _signals.emit(GatewaySignal.Revoked); isWanted = false; return }
                    accessToken() // one refresh before giving up
                }
                Outcome.DROPPED -> Unit
            }
            // Back off before the next attempt, unless the link is no
            // longer wanted.
            if (!isWanted || !scope.isActive) break
            // This is incremented before the pause, so the first retry waits pause(1), about 2 s
            // (1.6 to 2.4 s). From attempt 6 on, 2^6 = 64 is capped to 60, which gives 48 to 72 s
            // after jitter.
            attempts++
            delay((pause(attempts) * 1000).toLong())
        }
    }

    /** Sends a typing notice for [chatId]; failures are ignored. */
    fun noteTyping(chatId: String) {
        // Without an open socket the notice is dropped.
        val открытый = socket ?: return
        scope.launch { runCatching { открытый.send("""{"type":"typing","chat_id":"$chatId"}""") } }
    }

    private suspend fun session(): Outcome {
        // A missing token counts as a plain drop, so the loop backs off and retries rather than
        // revoking.
        val token = accessToken() ?: return Outcome.DROPPED
        val open = socketFactory.open(channelUrl()) ?: return Outcome.DROPPED
        socket = open

        if (!open.send("""{"type":"auth","token":"$token"}""")) {
            closeSocket(); return Outcome.DROPPED
        }

        // The pulse. Started only once the auth frame went out. A failed
        // ping closes the socket, which ends receive() with null.
        val pulse = scope.launch {
            while (isActive) {
                delay(PULSE_MS)
                if (!isActive) return@launch
                if (!open.send("""{"type":"ping"}""")) {
                    open.close()
                    return@launch
                }
            }
        }

        try {
            while (scope.isActive) {
                // Null means the socket closed; its close code tells a
                // refusal from a plain drop.
                val end = open.receive() ?: return outcomeOf(open.closeCode())
                handle(end)
            }
            return Outcome.DROPPED
        } finally {
            // Stops the pings once the session is over, whatever ended it.
            pulse.cancel()
            open.close()
            // This runs on close, error or cancellation alike, so isConnected never outlives the
            // socket.
            if (socket === open) { socket = null; isConnected = false }
        }
    }

    private fun outcomeOf(code: Int): Outcome = when (code) {
        // Only these two close codes count as a refusal. Any other code is a drop.
        4401, 4403 -> Outcome.REFUSED
        else -> Outcome.DROPPED
    }

    private suspend fun handle(text: String) {
        val signal = GatewayFrames.parse(text) ?: return
        // Only Hello marks the link as up. It also resets the backoff, so the next drop retries
        // quickly.
        if (signal is GatewaySignal.Hello) { isConnected = true; attempts = 0 }
        _signals.emit(signal)
    }

    private fun closeSocket() {
        socket?.close(); socket = null; isConnected = false
    }

    private enum class Outcome { DROPPED, REFUSED, REVOKED }

    companion object {
        /** Interval between keep-alive pings. */
        const val PULSE_MS = 25_000L

        /** Backoff in seconds: doubles per attempt, capped at a minute,
         *  then scaled by the jitter. */
        fun pause(attempts: Int, jitter: Double = Random.nextDouble(0.8, 1.2)): Double =
            min(2.0.pow(min(attempts, 6)), 60.0) * jitter

        /** http(s)://host -> ws(s)://host/api/v1/realtime. */
        fun channelUrl(base: String = ApiClient.baseUrl): String {
            val trimmed = base.trimEnd('/')
            val scheme = if (trimmed.startsWith("https://")) "wss://" else "ws://"
            val host = trimmed.removePrefix("https://").removePrefix("http://")
            return "$scheme$host/api/v1/realtime"
        }
    }
}
