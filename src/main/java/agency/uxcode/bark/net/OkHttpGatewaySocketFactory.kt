/*
 * Builds OkHttp-backed gateway sockets: open() creates a 16-frame channel and the adapter, starts
 * the connection with the adapter's listener, then attaches the returned WebSocket so the adapter
 * can send.
 */
package agency.uxcode.bark.net

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.Channel
import okhttp3.OkHttpClient
import okhttp3.Request

class OkHttpGatewaySocketFactory : GatewaySocketFactory {

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS) // websocket — no idle read timeout
        .build()

    override suspend fun open(url: String): GatewaySocket {
        // Once 16 frames sit unread, further frames are dropped by the listener's trySend.
        val frames = Channel<String>(capacity = 16)
        val gatewaySocket = OkHttpGatewaySocket(frames)
        val request = Request.Builder().url(url).build()
        val webSocket = client.newWebSocket(request, gatewaySocket.listener)
        gatewaySocket.attach(webSocket)
        return gatewaySocket
    }
}
