package agency.uxcode.bark.net

import java.net.URLEncoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * Тонкий слой над сетью: строит URL, подставляет Bearer, разбирает ошибку. На 401
 * авторизованного запроса обновляет сессию и при успешном обновлении повторяет запрос
 * ровно один раз (иначе отдаёт ответ как есть). Механика транспорта — [HttpTransport].
 */
object ApiClient {
    /** Базовый URL сервера. */
    var baseUrl: String = "https://api.example"

    private const val VERSION = "/api/v1"

    /** Поставляет access-Bearer или null, пока пользователь не вошёл. */
    private var accessTokenProvider: suspend () -> String? = { null }

    fun setAccessTokenProvider(provider: suspend () -> String?) {
        accessTokenProvider = provider
    }

    /** Транспорт; по умолчанию — OkHttp. */
    var transport: HttpTransport = OkHttpTransport()

    /** Восстановить access-сессию. [staleToken] — Bearer запроса, что отбился 401.
     *  Дефолт — нет записанной сессии. */
    private var refreshSession: suspend (staleToken: String?) -> Boolean = { false }

    fun setRefreshSession(refresh: suspend (staleToken: String?) -> Boolean) {
        refreshSession = refresh
    }

    /** Единый кодек. Не пишет null-поля и не рушится на неизвестных полях, когда сервер
     *  добавляет новые. */
    val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }

    suspend fun <T> get(
        path: String,
        serializer: KSerializer<T>,
        query: Map<String, String> = emptyMap(),
    ): T = request("GET", path, serializer, query, body = null, idempotencyKey = null,
        authorized = true, allowRefresh = true)

    /** Без тела POST уходит с пустым телом. [authorized] выключает Bearer у запросов,
     *  где его ещё нет. */
    suspend fun <T> post(
        path: String,
        serializer: KSerializer<T>,
        body: String? = null,
        idempotencyKey: String? = null,
        authorized: Boolean = true,
    ): T = request("POST", path, serializer, emptyMap(), body, idempotencyKey, authorized, true)

    /** POST, у которого в ответе нет тела. */
    suspend fun postNoContent(path: String, body: String? = null) {
        requestRaw("POST", path, body)
    }

    suspend fun <T> patch(path: String, serializer: KSerializer<T>, body: String? = null): T =
        request("PATCH", path, serializer, emptyMap(), body, idempotencyKey = null, authorized = true, allowRefresh = true)

    suspend fun <T> put(path: String, serializer: KSerializer<T>, body: String? = null): T =
        request("PUT", path, serializer, emptyMap(), body, idempotencyKey = null, authorized = true, allowRefresh = true)

    /** Сносит ресурс без тела в ответе. */
    suspend fun deleteNoContent(path: String) {
        requestRaw("DELETE", path, body = null)
    }

    /**
     * Заливает файл multipart'ом. С [onProgress] сообщает долю уже ушедших байт.
     * Идёт мимо [exchange]: без Content-Type JSON и без повтора после 401.
     */
    suspend fun <T> upload(
        path: String,
        serializer: KSerializer<T>,
        fileField: String,
        fileName: String,
        mimeType: String,
        data: ByteArray,
        fields: Map<String, String> = emptyMap(),
        onProgress: ((Double) -> Unit)? = null,
    ): T {
        val url = baseUrl.trimEnd(*charArrayOf()) + VERSION + path
        val headers = buildMap {
            put("Accept", "application/json")
            val token = accessTokenProvider()
            if (token != null) put("Authorization", "Bearer $token")
        }
        val http = transport.upload(url, headers, fileField, fileName, mimeType, data, fields, onProgress)
        if (http.status !in 200..299) throw BarkError.fromEnvelope(http.body, http.status)
        return runCatching { json.decodeFromString(serializer, http.body) }.getOrElse {
            throw BarkError(
                code = "bad_payload",
                message = "ответ сервера не разобрался",
                nextAction = "обновите приложение",
                httpStatus = http.status,
            )
        }
    }

    /** Сырой GET для выдачи файла: [request] разбирает тело как Json и на бинарном теле упал бы.
     *  `null` — ответ 204, файла нет. */
    @Throws(BarkError::class)
    suspend fun download(path: String): ByteArray? {
        val url = baseUrl.trimEnd(*charArrayOf()) + VERSION + path
        val headers = buildMap {
            val token = accessTokenProvider()
            if (token != null) put("Authorization", "Bearer $token")
        }
        val http = transport.download(url, headers)
        if (http.status == 204) return null
        if (http.status !in 200..299) throw BarkError.fromEnvelope(http.text, http.status)
        return http.bytes
    }

    /** Кодирует тело тем же кодеком, что и ответы. */
    inline fun <reified B> encode(body: B): String = json.encodeToString(json.serializersModule.serializer<B>(), body)

    /** [request] для ответов без тела: разбора нет, а при неуспехе тело всё равно
     *  даёт типизированную [BarkError] из конверта ошибки. */
    private suspend fun requestRaw(method: String, path: String, body: String?) {
        val http = exchange(method, path, emptyMap(), body, idempotencyKey = null, authorized = true, allowRefresh = true)
        if (http.status !in 200..299) throw BarkError.fromEnvelope(http.body, http.status)
    }

    /**
     * @param authorized false для запросов, которым токен ещё негде взяться. Тогда провайдера
     * токена не зовут вовсе.
     */
    private suspend fun <T> request(
        method: String,
        path: String,
        serializer: KSerializer<T>,
        query: Map<String, String>,
        body: String?,
        idempotencyKey: String?,
        authorized: Boolean,
        allowRefresh: Boolean,
    ): T {
        val http = exchange(method, path, query, body, idempotencyKey, authorized, allowRefresh)
        if (http.status !in 200..299) throw BarkError.fromEnvelope(http.body, http.status)
        return runCatching { json.decodeFromString(serializer, http.body) }.getOrElse {
            throw BarkError(
                code = "bad_payload",
                message = "ответ сервера не разобрался",
                nextAction = "обновите приложение",
                httpStatus = http.status,
            )
        }
    }

    /**
     * Гонит один вызов. На 401 авторизованного запроса, если [allowRefresh], просит обновить
     * сессию и при успехе повторяет запрос один раз, уже без права на новое обновление.
     */
    private suspend fun exchange(
        method: String, path: String, query: Map<String, String>, body: String?,
        idempotencyKey: String?, authorized: Boolean, allowRefresh: Boolean,
    ): HttpAnswer {
        val url = buildString {
            append(baseUrl.trimEnd(*charArrayOf()))
            append(VERSION)
            append(path)
            if (query.isNotEmpty()) {
                append('?')
                append(query.entries.joinToString("&") { (k, v) -> "${encodeComponent(k)}=${encodeComponent(v)}" })
            }
        }
        val sentBody = if (body == null && method in methodsWithBody) "" else body
        // Bearer этой попытки; его же получит refreshSession, если сервер ответит 401.
        val staleToken = if (authorized) accessTokenProvider() else null
        val headers = buildMap {
            put("Accept", "application/json")
            if (sentBody != null) put("Content-Type", "application/json; charset=utf-8")
            if (idempotencyKey != null) put("Idempotency-Key", idempotencyKey)
            if (staleToken != null) put("Authorization", "Bearer $staleToken")
        }
        val http = transport.send(method, url, headers, sentBody)
        if (http.status != 401 || !authorized || !allowRefresh) return http
        val refreshed = refreshSession(staleToken)
        if (!refreshed) return http
        return exchange(method, path, query, body, idempotencyKey, authorized, allowRefresh = false)
    }

    private val methodsWithBody = setOf("POST", "PUT", "PATCH")

    private fun encodeComponent(text: String): String =
        URLEncoder.encode(text, "UTF-8")
}
