/*
 * Adapts OkHttp to HttpTransport. The default client uses 10-second connect and 20-second read and
 * write timeouts and retries on connection failure. downloadTo streams to disk by running a
 * blocking call on the IO dispatcher, while download, upload and send enqueue calls and turn the
 * OkHttp callbacks into resumptions of a suspended coroutine. In those three, cancelling the
 * caller's coroutine cancels the OkHttp call. Every IOException caught here is rethrown as the
 * BarkError from networkFailure, which also records the current link state.
 */
package agency.uxcode.bark.net

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Реализация [HttpTransport] поверх OkHttp.
 */
class OkHttpTransport(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()
) : HttpTransport {

    /**
     * Скачивает файл во временный `.part` рядом с [target] и затем
     * переименовывает его в [target]. Возвращает HTTP-код ответа;
     * при не-2xx ответе файл не трогается.
     */
    override suspend fun downloadTo(
        url: String,
        target: File,
        onProgress: ((Double) -> Unit)?,
    ): Int = withContext(Dispatchers.IO) {
        val call = client.newCall(Request.Builder().url(url).get().build())
        val response = try {
            call.execute()
        } catch (e: IOException) {
            // The caught IOException is not attached; the caller sees only a BarkError with this
            // message.
            throw networkFailure("не удалось скачать файл")
        }
        response.use {
            // A non-2xx code returns before the .part file is created, so an existing target stays
            // as it was, and use still closes the response.
            if (it.code !in 200..299) return@use it.code
            val body = it.body!!
            // contentLength is -1 when the server sends no length, and then the check below skips
            // every progress report.
            val total = body.contentLength()
            // The .part file sits in the same directory as target, so the rename stays within one
            // directory; a target with no parent resolves against the working directory.
            val part = File(target.parentFile, "${target.name}.part")
            part.parentFile?.mkdirs()
            part.outputStream().use { sink ->
                val buffer = ByteArray(64 * 1024)
                val input = body.byteStream()
                var written = 0L
                while (true) {
                    val read = input.read(buffer)
                    if (read <= 0) break
                    sink.write(buffer, 0, read)
                    written += read
                    if (total > 0) {
                        // For example, with total 1000 and written 640 this reports 0.64; minOf
                        // caps the value at 1.0 if more bytes arrive than were declared.
                        onProgress?.invoke(minOf(1.0, written.toDouble() / total))
                    }
                }
            }
            // File.renameTo can fail on some platforms when the destination exists, so the old
            // target is removed first.
            target.delete()
            if (!part.renameTo(target)) {
                // The partial file is removed so a failed save leaves no .part behind.
                part.delete()
                throw BarkError(
                    code = "storage_error",
                    message = "не удалось сохранить файл",
                    hint = "освободите место на телефоне и попробуйте ещё раз",
                )
            }
            // This code is the value of use and so the return value of withContext.
            it.code
        }
    }

    override suspend fun download(url: String, headers: Map<String, String>): BinaryAnswer =
        suspendCancellableCoroutine { cont ->
            val call = client.newCall(
                Request.Builder().url(url).headers(headers.toHeaders()).get().build()
            )
            // After cancellation, OkHttp reports onFailure, and the resume on the already
            // cancelled continuation is ignored.
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) =
                    cont.resumeWithException(networkFailure())
                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.use {
                            // The whole body is read into memory before the coroutine resumes.
                            val data = it.body!!.bytes()
                            // текст ошибки заполняется только для не-2xx ответов
                            val errorText = if (it.code in 200..299) ""
                                            else data.decodeToString()
                            cont.resume(BinaryAnswer(it.code, data, errorText))
                        }
                    } catch (e: IOException) {
                        // This catches failures while reading the body after the headers have
                        // arrived.
                        cont.resumeWithException(networkFailure())
                    }
                }
            })
        }

    override suspend fun upload(
        url: String,
        headers: Map<String, String>,
        fileField: String,
        fileName: String,
        mimeType: String,
        data: ByteArray,
        fields: Map<String, String>,
        onProgress: ((Double) -> Unit)?,
    ): HttpAnswer =
        suspendCancellableCoroutine { cont ->
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            // Form fields are added first, so they come before the file part in the multipart
            // body.
            fields.forEach { (key, value) -> body.addFormDataPart(key, value) }
            var fileBody: RequestBody = data.toRequestBody(mimeType.toMediaType())
            if (onProgress != null) {
                // The file body is wrapped in СчитающееТело only when a callback is given.
                fileBody = СчитающееТело(fileBody, onProgress)
            }
            body.addFormDataPart(fileField, fileName, fileBody)
            val call = client.newCall(
                Request.Builder().url(url).headers(headers.toHeaders())
                    .post(body.build()).build()
            )
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) =
                    cont.resumeWithException(networkFailure())
                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.use {
                            // Any status code, including non-2xx, is returned as an HttpAnswer
                            // rather than thrown; string() reads the whole body.
                            cont.resume(HttpAnswer(it.code, it.body!!.string()))
                        }
                    } catch (e: IOException) {
                        cont.resumeWithException(networkFailure())
                    }
                }
            })
        }

    override suspend fun send(
        method: String,
        url: String,
        headers: Map<String, String>,
        body: String?,
    ): HttpAnswer =
        suspendCancellableCoroutine { cont ->
            val requestBody = body?.toRequestBody("application/json; charset=utf-8".toMediaType())
            // A null body sends the request with no body; OkHttp's method() throws for methods
            // that need one, such as POST, and for GET or HEAD when one is given.
            val call = client.newCall(
                Request.Builder().url(url).headers(headers.toHeaders())
                    .method(method, requestBody).build()
            )
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) =
                    cont.resumeWithException(networkFailure())
                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.use {
                            cont.resume(HttpAnswer(it.code, it.body!!.string()))
                        }
                    } catch (e: IOException) {
                        cont.resumeWithException(networkFailure())
                    }
                }
            })
        }

    /**
     * NetworkLink.current is read when the error is built, so the error carries the link state at
     * the moment of failure.
     */
    companion object {
        /**
         * Ошибка сети с подсказкой и текущим состоянием связи.
         */
        fun networkFailure(message: String = "сервер не ответил") = BarkError(
            code = "network_error",
            message = message,
            hint = "проверьте связь и попробуйте ещё раз",
            unreachable = BarkError.Unreachable.of(NetworkLink.current.value),
        )
    }
}
