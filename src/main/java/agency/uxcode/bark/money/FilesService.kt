/*
 * Uploads raw bytes as the multipart part "file" to /files, sends the kind as an extra form field,
 * and decodes the reply as a StoredFile.
 */
package agency.uxcode.bark.money

import agency.uxcode.bark.net.ApiClient

/**
 * Holds no state; each call goes straight to ApiClient.upload with onProgress passed along.
 */
object FilesService {
    /** POST /files (multipart, поле `file`). */
    suspend fun upload(
        data: ByteArray,
        kind: String = "receipt",
        fileName: String = "receipt.jpg",
        mimeType: String = "image/jpeg",
        onProgress: ((Double) -> Unit)? = null,
    ): StoredFile =
        ApiClient.upload(
            "/files",
            StoredFile.serializer(),
            "file",
            fileName,
            mimeType,
            data,
            mapOf("kind" to kind),
            onProgress,
        )
}
