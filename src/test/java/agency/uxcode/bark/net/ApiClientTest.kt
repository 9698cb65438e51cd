/*
 * Runs ApiClient against an in-process JDK HttpServer on a free local port to check the path a 401
 * takes. start registers a handler that records every Authorization header in seenTokens and
 * answers 200 only to the bearer token fresh, then points ApiClient.baseUrl at the server. stop
 * shuts the server down and resets the token provider and refresh hook, because ApiClient keeps
 * them from one test to the next.
 */
package agency.uxcode.bark.net

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class ApiClientTest {

    @Serializable
    data class Me(val id: String)

    /**
     * Port 0 lets the OS choose a free port, which start reads back through server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val seenTokens = mutableListOf<String?>()

    @Before
    fun start() {
        // Only the token "fresh" is let in; anything else gets 401.
        server.createContext("/api/v1/users/me") { ex ->
            val auth = ex.requestHeaders.getFirst("Authorization")
            seenTokens += auth
            val (status, body) = if (auth == "Bearer fresh") 200 to """{"id":"u1"}"""
            else 401 to """{"code":"unauthorized","message":"сессия истекла"}"""
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() {
        server.stop(0)
        ApiClient.setAccessTokenProvider { null }
        ApiClient.setRefreshSession { false }
    }

    @Test
    fun a401IsRetriedOnceAfterTheSessionRenews() = runBlocking {
        var token = "stale"
        val staleSeen = mutableListOf<String?>()
        ApiClient.setAccessTokenProvider { token }
        ApiClient.setRefreshSession { stale -> staleSeen += stale; token = "fresh"; true }
        assertEquals(Me("u1"), ApiClient.get("/users/me", Me.serializer()))
        // Two requests show exactly one retry: the first carries the stale token and the second
        // carries the one the refresh hook installed.
        assertEquals(listOf("Bearer stale", "Bearer fresh"), seenTokens)
        // The refresh hook is handed the token that was refused.
        assertEquals(listOf<String?>("stale"), staleSeen)
    }

    @Test
    fun withoutRenewalThe401ComesBackAsBarkError() = runBlocking {
        ApiClient.setAccessTokenProvider { "stale" }
        ApiClient.setRefreshSession { false }
        val error = runCatching { ApiClient.get("/users/me", Me.serializer()) }.exceptionOrNull() as BarkError
        assertEquals("unauthorized" to 401, error.code to error.httpStatus)
        // Only one request reached the server, so a refused renewal means no retry.
        assertEquals(1, seenTokens.size)
    }
}
