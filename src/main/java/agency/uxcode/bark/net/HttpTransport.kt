package agency.uxcode.bark.net

import java.io.File

/**
 * The seam between the caller and the wire: a JSON `send`, byte
 * downloads and a multipart `upload`. Every path takes a full url
 * (host + path + query, already built by the caller).
 */
interface HttpTransport {
    /** A JSON round-trip. */
    suspend fun send(method: String, url: String, headers: Map<String, String>, body: String?): HttpAnswer

    /**
     * An authenticated byte fetch.
     */
    suspend fun download(url: String, headers: Map<String, String>): BinaryAnswer

    /**
     * Byte fetch streamed to [target] rather than buffered in memory.
     * Returns a status code; [onProgress] is optional.
     */
    suspend fun downloadTo(
        url: String,
        target: File,
        onProgress: ((Double) -> Unit)? = null,
    ): Int

    /**
     * A multipart file upload to [url]. The text [fields] and the file
     * part carrying [data] under [fileField] with [fileName]/[mimeType].
     * The optional [onProgress] reports the upload's progress.
     */
    suspend fun upload(
        url: String,
        headers: Map<String, String>,
        fileField: String,
        fileName: String,
        mimeType: String,
        data: ByteArray,
        fields: Map<String, String>,
        onProgress: ((Double) -> Unit)? = null,
    ): HttpAnswer
}
