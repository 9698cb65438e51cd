package agency.uxcode.bark.net

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * Обёртка над [RequestBody], сообщающая через [доложить] долю уже записанного тела (от 0 до 1).
 */
internal class СчитающееТело(
    private val исходное: RequestBody,
    private val доложить: (Double) -> Unit,
) : RequestBody() {

    override fun contentType(): MediaType? = исходное.contentType()

    override fun contentLength(): Long = исходное.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val всего = contentLength()
        if (всего <= 0L) {
            // Неизвестная длина не репортится процентами (нельзя поделить на итог), но
            // само тело всё равно уходит целиком.
            исходное.writeTo(sink)
            return
        }
        var ушло = 0L
        val счётчик = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                // Counted only after the write succeeds.
                super.write(source, byteCount)
                ушло += byteCount
                // Capped at 1 if more than contentLength is written; 512 of 1024 bytes reports
                // 0.5.
                доложить(minOf(1.0, ушло.toDouble() / всего))
            }
        }
        val буфер = счётчик.buffer()
        исходное.writeTo(буфер)
        // Flush pushes the buffered bytes through the counter so the final progress is reported.
        буфер.flush()
    }
}
