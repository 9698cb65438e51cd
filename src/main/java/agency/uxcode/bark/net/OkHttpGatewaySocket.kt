/*
 * Adapts OkHttp's callback WebSocket to the pull-style GatewaySocket: the listener pushes text
 * frames into the injected channel and closes it on closing, close or failure, recording a close
 * code, while receive() returns null once the channel is closed. send() returns false until
 * attach() supplies the socket.
 */
package agency.uxcode.bark.net

import kotlinx.coroutines.channels.Channel
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * OkHttp-backed [GatewaySocket]. Wraps the callback-style WebSocketListener
 * onto a [Channel] so the socket reads as a simple receive loop.
 */
class OkHttpGatewaySocket(
    private val frames: Channel<String>,
) : GatewaySocket {

    private var socket: WebSocket? = null

    @Volatile private var closeCodeValue: Int = 1006

    val listener: WebSocketListener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            // trySend does not block the callback thread; the frame is lost if the channel has no
            // room or is already closed.
            frames.trySend(text)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            closeCodeValue = code
            frames.close()
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            closeCodeValue = code
            frames.close()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // On a failed handshake with an HTTP response, its status (for example 401) is
            // reported as the close code.
            closeCodeValue = response?.code ?: 1006
            frames.close()
        }
    }

    fun attach(webSocket: WebSocket) { socket = webSocket }

    override suspend fun send(text: String): Boolean = socket?.send(text) ?: false

    override suspend fun receive(): String? = runCatching { frames.receive() }.getOrNull()

    override fun closeCode(): Int = closeCodeValue

    override fun close() {
        socket?.close(1000, null)
        socket = null
        frames.close()
    }
}
