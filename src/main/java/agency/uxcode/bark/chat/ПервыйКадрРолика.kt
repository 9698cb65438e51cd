package agency.uxcode.bark.chat

import android.graphics.Bitmap
import android.media.MediaDataSource
import android.media.MediaMetadataRetriever
import kotlin.math.min

/**
 * Извлечение кадра и длительности из байтов видео — чистый Android API, без сети.
 */
object ПервыйКадрРолика {
    /**
     * Кадр на отметке МОМЕНТ_МКС (ближайший опорный) и длительность в миллисекундах.
     * Для пустых байтов или при любой ошибке — пустой итог.
     */
    fun из(байты: ByteArray): Итог {
        // Empty input returns early, so no retriever is created.
        if (байты.isEmpty()) return Итог(null, 0)
        val retriever = MediaMetadataRetriever()
        try {
            // Читаем прямо из массива в памяти, без записи на диск.
            retriever.setDataSource(ИсточникВПамяти(байты))
            val миллисекунды =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toIntOrNull() ?: 0
            val кадр = retriever.getFrameAtTime(
                МОМЕНТ_МКС,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
            )
            return Итог(кадр, миллисекунды)
        } catch (e: Throwable) {
            // Любая ошибка извлечения даёт пустой итог вместо сбоя.
            return Итог(null, 0)
        } finally {
            // Runs on the success path, after the catch, and before either return value leaves, so
            // the retriever is always released.
            retriever.release()
        }
    }

    data class Итог(val кадр: Bitmap?, val миллисекунды: Int)

    private const val МОМЕНТ_МКС = 300_000L // 0,3 с

    /**
     * MediaDataSource поверх массива байтов в памяти.
     */
    private class ИсточникВПамяти(private val байты: ByteArray) : MediaDataSource() {
        override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
            // Returning -1 tells the retriever it has reached the end of the data.
            if (position >= байты.size) return -1
            // Clips the read to the bytes left. With a 1000-byte array, position 900 and size
            // 4096, count is 100.
            val count = min(size.toLong(), байты.size - position).toInt()
            System.arraycopy(байты, position.toInt(), buffer, offset, count)
            return count
        }

        override fun getSize(): Long = байты.size.toLong()
        override fun close() {}
    }
}
