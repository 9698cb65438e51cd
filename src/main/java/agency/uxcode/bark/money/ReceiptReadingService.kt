package agency.uxcode.bark.money

import agency.uxcode.bark.net.ApiClient

/**
 * Распознавание чека: отвозит фото как обычный файл и просит сервер
 * прочитать из него сумму, дату и продавца.
 */
object ReceiptReadingService {
    /**
     * Uploads first, because the read request is addressed by the id the upload returns.
     */
    suspend fun read(photo: ByteArray): ReceiptReading {
        val file = FilesService.upload(photo)
        return ApiClient.post(
            "/files/${file.id}/read-receipt", ReceiptReading.serializer(),
        )
    }
}
