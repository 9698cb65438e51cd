/*
 * Builds a gray bitmap from a packed luminance plane, optionally prepares a callback that stamps
 * the capture time, and returns whatever ImageProcessor.довести makes of it with rotation and
 * quality.
 */
package agency.uxcode.bark.capture

import android.graphics.Bitmap
import android.graphics.Color
import java.util.TimeZone

/**
 * Y-плоскость кадра -> серое JPEG, если задано время, то с датой снимка. Никакого yuv->rgb.
 */
object JpegFromLuminance {
    /**
     * RowStride картинки не учитывается. Кадр короче width*height — null.
     */
    fun make(
        luminance: ByteArray,
        width: Int,
        height: Int,
        quality: Int = 60,
        поворот: Int = 0,
        времяНаСнимке: Long? = null,
        пояс: TimeZone = TimeZone.getDefault(),
    ): ByteArray? {
        if (width <= 0 || height <= 0) return null
        // Rows are read packed with no stride, so e.g. 640x480 needs at least 307200 bytes; extra
        // trailing bytes are ignored.
        if (luminance.size < width * height) return null

        // Bytes are signed, so masking with 0xFF maps e.g. -1 to 255 before use.
        val pixels = IntArray(width * height) { index ->
            val gray = luminance[index].toInt() and 0xFF
            Color.rgb(gray, gray, gray)
        }
        val bitmap = runCatching {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }.getOrNull() ?: return null
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        bitmap.setHasAlpha(false)
        val stamp: ((Bitmap) -> Unit)? = времяНаСнимке?.let { at ->
            { canvas -> ВремяНаСнимке.нарисовать(canvas, ВремяНаСнимке.текст(at, пояс)) }
        }
        return ImageProcessor.довести(bitmap, поворот, false, quality, stamp)
    }
}
